// Stand-in for Brigadier's RequiredArgumentBuilder: a named argument of some type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private final String name;
	private final ArgumentType<T> type;
	private SuggestionProvider<S> suggestions;

	public RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }

	public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) { this.suggestions = provider; return this; }

	@Override
	public boolean parse(String word, Map<String, Object> arguments) {
		// Every word is either taken or the type throws, so unlike Brigadier a later sibling is
		// never tried.
		arguments.put(name, type.parse(word));
		return true;
	}

	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (suggestions != null) suggestions.getSuggestions(context, builder);
	}
}
