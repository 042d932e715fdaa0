// Stand-in for Brigadier's CommandDispatcher: parses a typed line word by word through the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

	public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

	private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) {
		ArgumentBuilder<S, ?> node = root;
		for (String word : input.trim().split(" +")) {
			ArgumentBuilder<S, ?> next = null;
			// The first usable child that takes the word wins, and a failed argument parse throws
			// at once, unlike Brigadier, which tries the other branches.
			for (ArgumentBuilder<S, ?> child : node.getChildren())
				if (child.canUse(source) && child.parse(word, arguments)) { next = child; break; }
			if (next == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
			node = next;
		}
		return node;
	}

	public int execute(String input, S source) {
		Map<String, Object> arguments = new HashMap<>();
		Command<S> command = walk(input, source, arguments).getCommand();
		// Errors are IllegalArgumentException here, not Brigadier's CommandSyntaxException.
		if (command == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
		return command.run(new CommandContext<>(source, arguments));
	}

	// What may follow the typed words, as a client's tab completion asks for it
	public List<String> getCompletionSuggestions(String input, S source) {
		Map<String, Object> arguments = new HashMap<>();
		SuggestionsBuilder builder = new SuggestionsBuilder();
		for (ArgumentBuilder<S, ?> child : walk(input, source, arguments).getChildren())
			if (child.canUse(source)) child.listSuggestions(new CommandContext<>(source, arguments), builder);
		return builder.buildFuture().join().list();
	}
}
