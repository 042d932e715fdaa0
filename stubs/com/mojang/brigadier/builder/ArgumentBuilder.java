// Stand-in for Brigadier's ArgumentBuilder: here the builder is also the node of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private Command<S> command;
	private Predicate<S> requirement = source -> true;

	@SuppressWarnings("unchecked")
	private T self() { return (T) this; }

	/**
	 * This only appends, while Brigadier merges a child whose name is already present.
	 */
	public T then(ArgumentBuilder<S, ?> child) { children.add(child); return self(); }

	public T executes(Command<S> command) { this.command = command; return self(); }

	public T requires(Predicate<S> requirement) { this.requirement = requirement; return self(); }

	public List<ArgumentBuilder<S, ?>> getChildren() { return children; }

	public Command<S> getCommand() { return command; }

	public boolean canUse(S source) { return requirement.test(source); }

	// Takes the word when it fits this node, keeping an argument's value
	public abstract boolean parse(String word, Map<String, Object> arguments);

	public abstract void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
