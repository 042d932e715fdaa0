/*
 * Checks the ombre commands end to end by typing lines into one shared server through run and
 * comparing the printed text with the chunks file and the config file. The server starts once for
 * the class with neither file present. alice is made an operator and bob is left a plain player.
 * Before each test an empty chunks file is written and reloaded and blacklist mode is set, so
 * every test starts from no listed chunks in whatever order the tests run. Lines tagged with a
 * player's name in brackets went to that player; untagged lines went to the console.
 */
package me.telteren.ombre;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

// The mod loaded with no config files yet
class CommandsTest extends ServerTest {
	@BeforeAll
	static void load() throws Exception {
		// Passing null deletes both files first, so the mod's load finds none, which
		// loadWritesDefaultConfig depends on.
		start(null, null);
		// alice gets level 4 through op and bob stays at 0, which onlyOperatorsAndPlayersMay uses
		// to show the command hidden from him.
		run("join alice", "op alice", "join bob");
	}

	@BeforeEach
	void emptyList() throws Exception {
		// The file is emptied before the reload so the mod's list is cleared as well, and
		// blacklist undoes the whitelist switch made in modeIsSetSavedAndSuggested.
		write(CHUNKS, "");
		run("ombre chunk reload", "ombre mode blacklist");
	}

	@Test
	void loadWritesDefaultConfig() throws Exception {
		String config = Files.readString(CONFIG);
		assertTrue(config.contains("deathTime=200"), config);
		assertTrue(config.contains("whitelistMode=false"), config);
		assertTrue(config.contains("zoneText=") && config.contains("bedText="), config);
	}

	@Test
	void addInThreeForms() throws Exception {
		// After tp alice stands in chunk 3,4, so the bare add takes her chunk and the reply goes
		// to her chat.
		assertEquals("[alice chat] Chunk added: 3, 4\n", run("tp alice 3 4", "as alice ombre chunk add"));
		// The server strips a leading slash before dispatch, and the console form takes x then z.
		assertEquals("Chunk is already in list: 3, 4\n", run("/ombre chunk add 3 4"));
		run("ombre chunk add 0 0");
		// Corners may come in either order: 1 1 0 0 covers 0,0 to 1,1, which is four chunks, and
		// 0,0 is already listed, so 3 are added.
		assertEquals("Added 3 chunks in range 0,0 — 1,1\n", run("ombre chunk add 1 1 0 0"));
		// Only the tail is compared: the square 0,0 to 1,1 is packed into one "x1,z1 x2,z2" line
		// and the lone 3,4 gets a single "x,z" line.
		assertTrue(Files.readString(CHUNKS).endsWith("\n0,0 1,1\n3,4\n"), Files.readString(CHUNKS));
	}

	@Test
	void removeInThreeForms() throws Exception {
		// Lists the 3x3 square 0,0 to 2,2, which is nine chunks.
		run("ombre chunk add 0 0 2 2");
		assertEquals("[alice chat] Chunk removed: 1, 1\n", run("tp alice 1 1", "as alice ombre chunk remove"));
		assertEquals("Chunk is not listed: 1, 1\n", run("ombre chunk remove 1 1"));
		// The range 2,0 0,0 is the row z=0 from x 0 to 2, and all three of its chunks are still
		// listed; 0,1 0,2 1,2 2,1 2,2 remain.
		assertEquals("Removed 3 chunks in range 0,0 — 2,0\n", run("ombre chunk remove 2 0 0 0"));
		// The five left are written as 0,1, the row 0,2 to 2,2 holding three chunks, and 2,1.
		assertTrue(Files.readString(CHUNKS).endsWith("\n0,1\n0,2 2,2\n2,1\n"), Files.readString(CHUNKS));
	}

	@Test
	void reloadAfterHandEdit() throws Exception {
		run("ombre chunk add 9 9");
		// Edits the file behind the mod's back; the mod still holds only 9,9 until the reload.
		write(CHUNKS, "5,5 6,6\n");
		// Loaded counts the 2x2 rectangle 5,5 to 6,6 as 4 chunks; before counts the 1 chunk added
		// by command above.
		assertEquals("Chunks reloaded! Loaded 4 (before: 1)\n", run("ombre chunk reload"));
	}

	@Test
	void listShowsModeAndRectangles() {
		run("ombre chunk add 0 0 1 1", "ombre chunk add 5 5");
		// A total of 5 is the four chunks of 0,0 to 1,1 plus 5,5, and list prints the packed lines
		// indented by two spaces.
		assertEquals("Mode: BLACKLIST | Total chunks: 5\n  0,0 1,1\n  5,5\n", run("ombre list"));
	}

	@Test
	void modeIsSetSavedAndSuggested() throws Exception {
		assertEquals("whitelist blacklist\n", run("suggest ombre mode"));
		assertEquals("Mode: WHITELIST — listed chunks are dangerous\n", run("ombre mode whitelist"));
		assertTrue(Files.readString(CONFIG).contains("whitelistMode=true"));
		assertEquals("Error: Invalid mode. Use 'whitelist' or 'blacklist'\n", run("ombre mode grey"));
		// Upper case is accepted, so the mode word is matched regardless of case.
		assertEquals("Mode: BLACKLIST — listed chunks are safe\n", run("ombre mode BLACKLIST"));
		assertTrue(Files.readString(CONFIG).contains("whitelistMode=false"));
	}

	@Test
	void printWritesMap() throws Exception {
		// print refuses while the list is empty, which is the state @BeforeEach leaves.
		assertEquals("Error: Empty chunk list — nothing to print\n", run("ombre print"));
		assertTrue(run("ombre chunk add 2 1", "ombre print").contains("Map saved: "));
		BufferedImage map = ImageIO.read(new File("ombre_map.png"));
		// chunks -1..3 by -1..2, 16 px each
		assertEquals(80, map.getWidth());
		// Four chunk rows, -1 to 2, at 16 pixels each give 64, just as five columns give the width
		// of 80.
		assertEquals(64, map.getHeight());
		// Pixel column 53 falls in image column 3, which is chunk x 2, and row 37 falls in row 2,
		// which is chunk z 1, so this is the listed chunk 2,1.
		assertEquals(0xFFF87C63, map.getRGB(3 * 16 + 5, 2 * 16 + 5));
		// Pixel 23,23 falls in column 1 and row 1, which is chunk 0,0 and is not listed.
		assertEquals(0xFF440E03, map.getRGB(16 + 7, 16 + 7));
		// Column 3 and row 1 is the unlisted chunk 2,0, whose alpha must be 0, fully transparent.
		assertEquals(0, map.getRGB(3 * 16 + 5, 16 + 5) >>> 24);
	}

	@Test
	void onlyOperatorsAndPlayersMay() {
		// bob fails the node's requirement, so the dispatcher reports the whole line as unknown in
		// his chat.
		assertEquals("[bob chat] Error: Unknown or incomplete command: ombre list\n", run("as bob ombre list"));
		assertTrue(run("as alice ombre list").startsWith("[alice chat] Mode: BLACKLIST"));
		// The console has no player position, so the bare add fails.
		assertEquals("Error: You have to be a player to execute that command\n", run("ombre chunk add"));
		assertEquals("Error: Invalid integer 'x'\n", run("ombre chunk add x 1"));
	}

	@Test
	void packedFileHoldsEachChunkOnceAndReloadsTheSame() throws Exception {
		// The row 0..3 at z 0, the column z 1..3 at x 0, the square 2..3 by 2..3 and the lone 5,3
		// add up to 4+3+4+1 = 12 chunks.
		run("ombre chunk add 0 0 3 0", "ombre chunk add 0 1 0 3", "ombre chunk add 2 2 3 3", "ombre chunk add 5 3");
		Set<String> written = new HashSet<>();
		for (String line : Files.readAllLines(CHUNKS)) {
			// Blank lines and # lines carry no chunks.
			if (line.isEmpty() || line.startsWith("#")) continue;
			// A single "x,z" is doubled to "x,z x,z" so every line splits into the four numbers
			// x1, z1, x2, z2.
			String[] corners = (line.contains(" ") ? line : line + " " + line).split("[ ,]");
			List<Integer> c = List.of(corners).stream().map(Integer::parseInt).toList();
			// The loops run from the first corner up to the second, so a rectangle written high
			// corner first would count no chunks, and a chunk covered twice fails the add.
			for (int x = c.get(0); x <= c.get(2); x++)
				for (int z = c.get(1); z <= c.get(3); z++)
					assertTrue(written.add(x + "," + z), "written twice: " + x + "," + z);
		}
		// Equality proves that no chunk is missing or extra, on top of none being repeated.
		assertEquals(Set.of("0,0", "1,0", "2,0", "3,0", "0,1", "0,2", "0,3", "2,2", "3,2", "2,3", "3,3", "5,3"), written);
		assertEquals("Chunks reloaded! Loaded 12 (before: 12)\n", run("ombre chunk reload"));
	}
}
