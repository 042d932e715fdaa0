// Stand-in for Brigadier's ArgumentType: turns one typed word into an argument's value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
	/**
	 * This takes a whole word, while Brigadier's parse reads from a StringReader.
	 */
	T parse(String word);
}
