// Stand-in for Brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
	public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

	public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

	@Override
	public Integer parse(String word) {
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			// Throws IllegalArgumentException where Brigadier throws CommandSyntaxException.
			throw new IllegalArgumentException("Invalid integer '" + word + "'");
		}
	}
}
