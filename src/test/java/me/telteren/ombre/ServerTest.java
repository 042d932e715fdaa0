package me.telteren.ombre;

import net.minecraft.server.MinecraftServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

// Starts the stand-in server once per test JVM, as the README's start does, and keeps what it prints
abstract class ServerTest {
	static final Path CONFIG = Path.of("config/ombre_zone.properties"), CHUNKS = Path.of("config/ombre_chunks.txt");
	/**
	 * One buffer serves the console and every player. run resets it, so it holds only the last
	 * run's output.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static MinecraftServer server;

	// null leaves a file out
	static void start(String config, String chunks) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		write(CONFIG, config);
		write(CHUNKS, chunks);
		// The files are written first because constructing the server runs the mod's initializer.
		server = new MinecraftServer(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	static void write(Path file, String text) throws IOException {
		if (text == null) Files.deleteIfExists(file);
		else Files.writeString(file, text);
	}

	static String run(String... lines) {
		printed.reset();
		for (String line : lines) server.run(line);
		return printed.toString(StandardCharsets.UTF_8);
	}

	// What one player hears, for every player on the server ticks
	static String heard(String player, String... lines) {
		// The "[name " form matches chat and action bar lines but not a longer name that begins
		// the same way.
		return run(lines).lines().filter(line -> line.startsWith("[" + player + "]") || line.startsWith("[" + player + " "))
				.map(line -> line + "\n").reduce("", String::concat);
	}
}
