package me.telteren.ombre;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2244;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmbreDeBushy implements ModInitializer {
	public static final String MOD_ID = "ombre-de-bushy";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private final HashMap<UUID, Integer> playerTimers = new HashMap<>();
	private static final File CONFIG_FILE = new File("config/ombre_zone.properties");
	private static final File CHUNKS_FILE = new File("config/ombre_chunks.txt");
	private static final File MAP_FILE = new File("ombre_map.png");

	private static final int COLOR_CHUNK      = 0xFFF87C63;
	private static final int COLOR_BACKGROUND = 0x001A0A06;
	private static final int COLOR_ORIGIN_DOT = 0xFF440E03;

	private static final int CHUNK_PX = 16;

	private static int  deathTime  = 200;
	private static String zoneText = "Вы чувствуете, как что-то пожирает вас изнутри...";
	private static String bedText  = "Неа, не прокатит)";

	private static boolean whitelistMode = false;
	private static Set<class_1923> dangerChunks = new HashSet<>();

	private record Rect(int x1, int z1, int x2, int z2) {
		int area() { return (x2 - x1 + 1) * (z2 - z1 + 1); }
		@Override public String toString() {
			return area() == 1 ? x1+","+z1 : x1+","+z1+" "+x2+","+z2;
		}
	}

	// Covers the chunk set with rectangles, taking the largest histogram rectangle row by row
	private static List<Rect> packRectangles(Set<class_1923> chunks) {
		if (chunks.isEmpty()) return Collections.emptyList();

		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
		for (class_1923 c : chunks) {
			if (c.field_9181  < minX) minX = c.field_9181;
			if (c.field_9181  > maxX) maxX = c.field_9181;
			if (c.field_9180 < minZ) minZ = c.field_9180;
			if (c.field_9180 > maxZ) maxZ = c.field_9180;
		}

		int W = maxX - minX + 1;
		int H = maxZ - minZ + 1;

		boolean[][] filled = new boolean[H][W];
		for (class_1923 c : chunks)
			filled[c.field_9180 - minZ][c.field_9181 - minX] = true;

		boolean[][] consumed = new boolean[H][W];
		List<Rect> result = new ArrayList<>();

		boolean anyLeft;
		do {
			int[] heights = new int[W];
			anyLeft = false;

			for (int z = 0; z < H; z++) {
				for (int x = 0; x < W; x++) {
					if (filled[z][x] && !consumed[z][x]) {
						heights[x]++;
						anyLeft = true;
					} else {
						heights[x] = 0;
					}
				}

				int[] trigger = heights.clone();

				if (z + 1 < H) {
					for (int x = 0; x < W; x++) {
						if (heights[x] > 0
								&& filled[z + 1][x]
								&& !consumed[z + 1][x])
							trigger[x] = 0;
					}
				}

				while (true) {
					Rect best = largestRectInHistogram(trigger, z, minX, minZ);
					if (best == null) break;

					result.add(best);

					for (int rx = best.x1() - minX; rx <= best.x2() - minX; rx++) {
						for (int rz = best.z1() - minZ; rz <= best.z2() - minZ; rz++) {
							consumed[rz][rx] = true;
						}
						int h = 0;
						for (int rz = z; rz >= 0 && filled[rz][rx] && !consumed[rz][rx]; rz--) h++;
						heights[rx] = h;
						trigger[rx] = 0;
					}
				}
			}

		} while (anyLeft);

		return result;
	}

	private static Rect largestRectInHistogram(
			int[] heights, int bottomZ, int minX, int minZ) {

		int w = heights.length;
		Deque<Integer> stack = new ArrayDeque<>();
		Rect best = null;
		int bestArea = 0;

		for (int i = 0; i <= w; i++) {
			int cur = (i == w) ? 0 : heights[i];
			while (!stack.isEmpty() && heights[stack.peek()] > cur) {
				int h    = heights[stack.pop()];
				int left = stack.isEmpty() ? 0 : stack.peek() + 1;
				int area = h * (i - left);
				if (area > bestArea) {
					bestArea = area;
					best = new Rect(minX + left, minZ + (bottomZ - h + 1),
							minX + i - 1, minZ + bottomZ);
				}
			}
			stack.push(i);
		}
		return bestArea > 0 ? best : null;
	}

	@Override
	public void onInitialize() {
		LOGGER.info("OmbreDeBushy is eating your server...");
		loadConfig();
		loadChunks();

		ServerTickEvents.START_SERVER_TICK.register(server -> {
			for (class_3222 player : server.method_3760().method_14571()) {
				handlePlayerInDangerZone(player);
			}
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

			LiteralArgumentBuilder<class_2168> chunkAdd = class_2170.method_9247("add")
					.executes(ctx -> modifyCurrentChunk(ctx, true))
					.then(class_2170.method_9244("chunkX", IntegerArgumentType.integer())
							.then(class_2170.method_9244("chunkZ", IntegerArgumentType.integer())
									.executes(ctx -> modifyChunk(ctx, true,
											IntegerArgumentType.getInteger(ctx, "chunkX"),
											IntegerArgumentType.getInteger(ctx, "chunkZ")))
									.then(class_2170.method_9244("chunkX2", IntegerArgumentType.integer())
											.then(class_2170.method_9244("chunkZ2", IntegerArgumentType.integer())
													.executes(ctx -> modifyChunkRange(ctx, true,
															IntegerArgumentType.getInteger(ctx, "chunkX"),
															IntegerArgumentType.getInteger(ctx, "chunkZ"),
															IntegerArgumentType.getInteger(ctx, "chunkX2"),
															IntegerArgumentType.getInteger(ctx, "chunkZ2")))))));

			LiteralArgumentBuilder<class_2168> chunkRemove = class_2170.method_9247("remove")
					.executes(ctx -> modifyCurrentChunk(ctx, false))
					.then(class_2170.method_9244("chunkX", IntegerArgumentType.integer())
							.then(class_2170.method_9244("chunkZ", IntegerArgumentType.integer())
									.executes(ctx -> modifyChunk(ctx, false,
											IntegerArgumentType.getInteger(ctx, "chunkX"),
											IntegerArgumentType.getInteger(ctx, "chunkZ")))
									.then(class_2170.method_9244("chunkX2", IntegerArgumentType.integer())
											.then(class_2170.method_9244("chunkZ2", IntegerArgumentType.integer())
													.executes(ctx -> modifyChunkRange(ctx, false,
															IntegerArgumentType.getInteger(ctx, "chunkX"),
															IntegerArgumentType.getInteger(ctx, "chunkZ"),
															IntegerArgumentType.getInteger(ctx, "chunkX2"),
															IntegerArgumentType.getInteger(ctx, "chunkZ2")))))));

			LiteralArgumentBuilder<class_2168> chunkReload = class_2170.method_9247("reload")
					.executes(this::reloadChunks);

			LiteralArgumentBuilder<class_2168> chunkNode = class_2170.method_9247("chunk")
					.then(chunkAdd)
					.then(chunkRemove)
					.then(chunkReload);

			LiteralArgumentBuilder<class_2168> listNode = class_2170.method_9247("list")
					.executes(this::listChunks);

			LiteralArgumentBuilder<class_2168> printNode = class_2170.method_9247("print")
					.executes(this::printMap);

			LiteralArgumentBuilder<class_2168> modeNode = class_2170.method_9247("mode")
					.then(class_2170.method_9244("mode", StringArgumentType.word())
							.suggests((ctx, builder) -> {
								builder.suggest("whitelist");
								builder.suggest("blacklist");
								return builder.buildFuture();
							})
							.executes(ctx -> changeMode(ctx, StringArgumentType.getString(ctx, "mode"))));

			dispatcher.register(
					class_2170.method_9247("ombre")
							.requires(source -> source.method_9259(4))
							.then(chunkNode)
							.then(listNode)
							.then(modeNode)
							.then(printNode)
			);
		});

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
				world.method_8320(hitResult.method_17777()).method_26204() instanceof class_2244 ? handleBedUse(player) : class_1269.field_5811);
	}

	private void loadConfig() {
		if (!CONFIG_FILE.exists()) {
			saveConfig();
			return;
		}

		Properties p = new Properties();
		try {
			p.load(Files.newInputStream(CONFIG_FILE.toPath()));
			deathTime    = Integer.parseInt(p.getProperty("deathTime", "200"));
			zoneText     = p.getProperty("zoneText", "Вы чувствуете, как что-то пожирает вас изнутри...");
			bedText      = p.getProperty("bedText", "Неа, не прокатит)");
			whitelistMode = Boolean.parseBoolean(p.getProperty("whitelistMode", "false"));
		} catch (IOException | NumberFormatException e) {
			LOGGER.error("Failed to load config, using defaults", e);
		}
	}

	private void saveConfig() {
		Properties p = new Properties();
		p.setProperty("deathTime",     String.valueOf(deathTime));
		p.setProperty("zoneText",      zoneText);
		p.setProperty("bedText",       bedText);
		p.setProperty("whitelistMode", String.valueOf(whitelistMode));
		try {
			Files.createDirectories(CONFIG_FILE.toPath().getParent());
			p.store(Files.newOutputStream(CONFIG_FILE.toPath(),
							StandardOpenOption.CREATE,
							StandardOpenOption.TRUNCATE_EXISTING),
					"Danger Zone Config");
		} catch (IOException e) {
			LOGGER.error("Failed to save config", e);
		}
	}

	private void loadChunks() {
		dangerChunks.clear();
		if (!CHUNKS_FILE.exists()) return;

		try {
			Files.lines(CHUNKS_FILE.toPath()).forEach(line -> {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) return;

				if (line.contains(" ")) {
					String[] parts = line.split(" ");
					if (parts.length != 2) return;
					String[] a = parts[0].split(",");
					String[] b = parts[1].split(",");
					if (a.length != 2 || b.length != 2) return;
					try {
						addChunkRange(Integer.parseInt(a[0].trim()), Integer.parseInt(a[1].trim()),
								Integer.parseInt(b[0].trim()), Integer.parseInt(b[1].trim()));
					} catch (NumberFormatException e) {
						LOGGER.warn("Invalid chunk range line: {}", line);
					}
				} else {
					String[] parts = line.split(",");
					if (parts.length != 2) return;
					try {
						dangerChunks.add(new class_1923(
								Integer.parseInt(parts[0].trim()),
								Integer.parseInt(parts[1].trim())));
					} catch (NumberFormatException e) {
						LOGGER.warn("Invalid chunk line: {}", line);
					}
				}
			});
			LOGGER.info("Loaded {} danger chunks", dangerChunks.size());
		} catch (IOException e) {
			LOGGER.error("Failed to load chunks file", e);
		}
	}

	private void addChunkRange(int x1, int z1, int x2, int z2) {
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
			for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
				dangerChunks.add(new class_1923(x, z));
	}

	private void saveChunks() {
		List<Rect> rects = packRectangles(dangerChunks);
		rects.sort(Comparator.comparingInt(Rect::x1).thenComparingInt(Rect::z1));

		StringBuilder sb = new StringBuilder();
		sb.append("# Danger chunks — auto-generated, do not edit by hand\n");
		sb.append("# Single chunk:  x,z\n");
		sb.append("# Rectangle:     x1,z1 x2,z2\n");
		sb.append("# Mode: ").append(whitelistMode ? "WHITELIST" : "BLACKLIST").append("\n\n");

		for (Rect r : rects) sb.append(r).append('\n');

		try {
			Files.createDirectories(CHUNKS_FILE.toPath().getParent());
			Files.write(CHUNKS_FILE.toPath(), sb.toString().getBytes(),
					StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			LOGGER.error("Failed to save chunks file", e);
		}
	}

	private int modifyChunk(CommandContext<class_2168> ctx, boolean add, int x, int z) {
		class_1923 pos = new class_1923(x, z);
		if (add) {
			if (dangerChunks.add(pos))
				ctx.getSource().method_9226(() -> class_2561.method_43470("Chunk added: " + x + ", " + z), true);
			else
				ctx.getSource().method_9226(() -> class_2561.method_43470("Chunk is already in list: " + x + ", " + z), true);
		} else {
			if (dangerChunks.remove(pos))
				ctx.getSource().method_9226(() -> class_2561.method_43470("Chunk removed: " + x + ", " + z), true);
			else
				ctx.getSource().method_9226(() -> class_2561.method_43470("Chunk is not listed: " + x + ", " + z), true);
		}
		saveChunks();
		return 1;
	}

	private int modifyChunkRange(CommandContext<class_2168> ctx, boolean add,
								 int x1, int z1, int x2, int z2) {
		int minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
		int minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);
		int count = 0;
		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				count += (add ? dangerChunks.add(new class_1923(x, z))
						: dangerChunks.remove(new class_1923(x, z))) ? 1 : 0;
			}
		}
		int finalCount = count;
		String action = add ? "Added" : "Removed";
		ctx.getSource().method_9226(() -> class_2561.method_43470(
				action + " " + finalCount + " chunks in range " + minX + "," + minZ + " — " + maxX + "," + maxZ), true);
		saveChunks();
		return 1;
	}

	private int modifyCurrentChunk(CommandContext<class_2168> ctx, boolean add) {
		if (ctx.getSource().method_9228() instanceof class_3222 player) {
			class_1923 c = player.method_31476();
			return modifyChunk(ctx, add, c.field_9181, c.field_9180);
		}
		ctx.getSource().method_9213(class_2561.method_43470("You have to be a player to execute that command"));
		return 0;
	}

	private int reloadChunks(CommandContext<class_2168> ctx) {
		int prev = dangerChunks.size();
		loadChunks();
		ctx.getSource().method_9226(() ->
				class_2561.method_43470("Chunks reloaded! Loaded " + dangerChunks.size() + " (before: " + prev + ")"), true);
		return 1;
	}

	private int changeMode(CommandContext<class_2168> ctx, String mode) {
		switch (mode.toLowerCase(Locale.ROOT)) {
			case "whitelist" -> {
				whitelistMode = true;
				ctx.getSource().method_9226(() -> class_2561.method_43470("Mode: WHITELIST — listed chunks are dangerous"), true);
			}
			case "blacklist" -> {
				whitelistMode = false;
				ctx.getSource().method_9226(() -> class_2561.method_43470("Mode: BLACKLIST — listed chunks are safe"), true);
			}
			default -> {
				ctx.getSource().method_9213(class_2561.method_43470("Invalid mode. Use 'whitelist' or 'blacklist'"));
				return 0;
			}
		}
		saveConfig();
		return 1;
	}

	private int listChunks(CommandContext<class_2168> ctx) {
		List<Rect> rects = packRectangles(dangerChunks);
		rects.sort(Comparator.comparingInt(Rect::x1).thenComparingInt(Rect::z1));

		ctx.getSource().method_9226(
				() -> class_2561.method_43470(
						"Mode: " + (whitelistMode ? "WHITELIST" : "BLACKLIST") +
								" | Total chunks: " + dangerChunks.size()),
				false);

		for (Rect r : rects) {
			ctx.getSource().method_9226(() -> class_2561.method_43470("  " + r), false);
		}

		return 1;
	}

	private int printMap(CommandContext<class_2168> ctx) {
		if (dangerChunks.isEmpty()) {
			ctx.getSource().method_9213(class_2561.method_43470("Empty chunk list — nothing to print"));
			return 0;
		}

		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

		for (class_1923 c : dangerChunks) {
			if (c.field_9181  < minX) minX = c.field_9181;
			if (c.field_9181  > maxX) maxX = c.field_9181;
			if (c.field_9180 < minZ) minZ = c.field_9180;
			if (c.field_9180 > maxZ) maxZ = c.field_9180;
		}

		minX = Math.min(minX, 0) - 1;
		maxX = Math.max(maxX, 0) + 1;
		minZ = Math.min(minZ, 0) - 1;
		maxZ = Math.max(maxZ, 0) + 1;

		int imgW = (maxX - minX + 1) * CHUNK_PX;
		int imgH = (maxZ - minZ + 1) * CHUNK_PX;

		BufferedImage img = new BufferedImage(imgW, imgH, BufferedImage.TYPE_INT_ARGB);

		for (int py = 0; py < imgH; py++)
			for (int px = 0; px < imgW; px++)
				img.setRGB(px, py, COLOR_BACKGROUND);

		for (class_1923 c : dangerChunks) {
			int px0 = (c.field_9181  - minX) * CHUNK_PX;
			int py0 = (c.field_9180 - minZ) * CHUNK_PX;
			for (int dy = 0; dy < CHUNK_PX; dy++)
				for (int dx = 0; dx < CHUNK_PX; dx++)
					img.setRGB(px0 + dx, py0 + dy, COLOR_CHUNK);
		}

		int ox = (-minX) * CHUNK_PX + CHUNK_PX / 2 - 1;
		int oz = (-minZ) * CHUNK_PX + CHUNK_PX / 2 - 1;
		for (int dy = 0; dy < 2; dy++)
			for (int dx = 0; dx < 2; dx++)
				img.setRGB(ox + dx, oz + dy, COLOR_ORIGIN_DOT);

		try {
			ImageIO.write(img, "png", MAP_FILE);
			ctx.getSource().method_9226(() ->
					class_2561.method_43470("Map saved: " + MAP_FILE.getAbsolutePath() +
							" (" + imgW + "×" + imgH + " px, " +
							dangerChunks.size() + " chunks)"), true);
			return 1;
		} catch (IOException e) {
			LOGGER.error("Failed to write map PNG", e);
			ctx.getSource().method_9213(
					class_2561.method_43470("File save error: " + e.getMessage()));
			return 0;
		}
	}

	private void handlePlayerInDangerZone(class_3222 player) {
		UUID id = player.method_5667();
		if (isPlayerInDangerZone(player)) {
			applyEffects(player);
			int t = playerTimers.getOrDefault(id, deathTime);
			if (t <= 0) {
				player.method_5768();
				playerTimers.remove(id);
			} else {
				playerTimers.put(id, t - 1);
			}
		} else if (playerTimers.containsKey(id)) {
			clearEffects(player);
			playerTimers.remove(id);
		}
		if (player.method_7337() || player.method_7325()) {
			if (whitelistMode == dangerChunks.contains(player.method_31476())) {
				showDangerWarning(player);
			} else {
				clearDangerWarning(player);
			}
		}
	}

	private boolean isPlayerInDangerZone(class_3222 player) {
		if (player.method_7337() || player.method_7325()) return false;
		return whitelistMode == dangerChunks.contains(player.method_31476());
	}

	private void applyEffects(class_3222 player) {
		if (!player.method_6059(class_1294.field_38092)) {
			player.method_6092(new class_1293(class_1294.field_38092, 220, 1, false, false));
			player.method_7353(class_2561.method_43470(zoneText), true);
		}
		if (!player.method_6059(class_1294.field_5899)) {
			player.method_6092(new class_1293(class_1294.field_5899, 220, 1, false, false));
		}
	}

	private void clearEffects(class_3222 player) {
		player.method_6016(class_1294.field_38092);
		player.method_6016(class_1294.field_5899);
	}

	private void showDangerWarning(class_3222 player) {
		player.method_7353(class_2561.method_30163("!!! DANGER !!!"), true);
	}

	private void clearDangerWarning(class_3222 player) {
		player.method_7353(class_2561.method_30163("   "), true);
	}

	private class_1269 handleBedUse(class_1657 player) {
		if (player instanceof class_3222 sp && isPlayerInDangerZone(sp)) {
			player.method_7353(class_2561.method_43470(bedText), true);
			return class_1269.field_5814;
		}
		return class_1269.field_5811;
	}
}
