// Stand-in for Brigadier's SuggestionsBuilder.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	private final List<String> texts = new ArrayList<>();

	public SuggestionsBuilder suggest(String text) { texts.add(text); return this; }

	/**
	 * Keeps insertion order and duplicates, whereas Brigadier sorts suggestions and removes
	 * duplicates.
	 */
	public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(List.copyOf(texts))); }
}
