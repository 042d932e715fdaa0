// Stand-in for Minecraft's ServerCommandSource: the console, or a player, at a permission level.
package net.minecraft;

import java.io.PrintStream;
import java.util.function.Supplier;

public class class_2168 {
	private final class_3222 player;
	private final int level;
	private final PrintStream console;

	public class_2168(class_3222 player, int level, PrintStream console) { this.player = player; this.level = level; this.console = console; }

	/**
	 * broadcastToOps is ignored, so nothing reaches other operators.
	 */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get().toString()); }

	/**
	 * An "Error: " prefix takes the place of Minecraft's red text.
	 */
	public void method_9213(class_2561 error) { send("Error: " + error); }

	private void send(String line) {
		if (player != null) player.method_7353(class_2561.method_43470(line), false);
		else console.println(line);
	}

	public class_1657 method_9228() { return player; }

	public boolean method_9259(int level) { return this.level >= level; }
}
