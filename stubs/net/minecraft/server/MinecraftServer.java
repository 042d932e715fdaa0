// Stand-in for Minecraft's dedicated server with Fabric Loader: loads the mods, fires their events and reads typed lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3965;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class MinecraftServer {
	private final class_3324 playerManager = new class_3324();
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final class_1937 world = new class_1937();
	private final PrintStream out;

	public MinecraftServer(PrintStream out) throws Exception {
		this.out = out;
		for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("fabric.mod.json")))
			try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
						.getAsJsonObject("entrypoints").getAsJsonArray("main"))
					((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
			}
		// Callbacks get null for registry access and environment, where Fabric passes real ones.
		for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners())
			callback.register(dispatcher, null, null);
	}

	public static void main(String[] args) throws Exception {
		MinecraftServer server = new MinecraftServer(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Reading ends at end of input or at "stop", and no shutdown runs.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.run(line);
	}

	public class_3324 method_3760() { return playerManager; }

	private class_3222 player(String name) {
		for (class_3222 player : playerManager.method_14571()) if (player.name.equals(name)) return player;
		throw new IllegalArgumentException("No player named " + name);
	}

	// One typed line: the server's own words, else a command run by the console
	public void run(String line) {
		line = line.trim();
		if (line.isEmpty()) return;
		String[] words = line.split(" +");
		class_2168 console = new class_2168(null, 4, out);
		try {
			switch (words[0]) {
				case "join" -> {
					playerManager.method_14571().add(new class_3222(words[1], out));
					out.println(words[1] + " joined the game");
				}
				case "op" -> player(words[1]).permissionLevel = 4;
				case "gamemode" -> player(words[1]).gameMode = words[2];
				// tp takes chunk coordinates and sets the chunk directly, unlike Minecraft's tp,
				// which moves to block positions.
				case "tp" -> player(words[1]).chunk = new class_1923(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
				case "use" -> {
					class_3222 player = player(words[1]);
					class_2338 pos = new class_2338(player.chunk.field_9181 * 16, 64, player.chunk.field_9180 * 16);
					world.blocks.put(pos, new class_2680(words[2].equals("bed") ? new class_2244() : new class_2248()));
					class_1269 result = class_1269.field_5811;
					for (UseBlockCallback callback : UseBlockCallback.EVENT.listeners())
						if ((result = callback.interact(player, world, null, new class_3965(pos))) != class_1269.field_5811) break;
					out.println(result);
				}
				case "tick" -> {
					// A tick fires only the start-of-tick listeners and nothing else advances, so
					// effect durations never run down.
					for (int i = Integer.parseInt(words[1]); i > 0; i--)
						for (ServerTickEvents.StartTick callback : ServerTickEvents.START_SERVER_TICK.listeners()) callback.onStartTick(this);
				}
				case "as" -> {
					class_3222 player = player(words[1]);
					command(line.split(" +", 3)[2], new class_2168(player, player.permissionLevel, out));
				}
				case "suggest" -> out.println(String.join(" ", dispatcher.getCompletionSuggestions(line.split(" +", 2)[1], console)));
				default -> command(line, console);
			}
		} catch (RuntimeException e) {
			out.println("Error: " + e.getMessage());
		}
	}

	private void command(String line, class_2168 source) {
		if (line.startsWith("/")) line = line.substring(1);
		try {
			dispatcher.execute(line, source);
		} catch (IllegalArgumentException e) {
			source.method_9213(class_2561.method_43470(e.getMessage()));
		}
	}
}
