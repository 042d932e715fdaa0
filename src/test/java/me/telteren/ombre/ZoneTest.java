/*
 * Checks what the zone does to players. The server starts once with a config that sets deathTime
 * to 3 and its own action-bar texts, and with a chunks file holding a comment line and a bad
 * "five,5" line. Before each test whitelist mode is set, so the listed chunks are the dangerous
 * ones. Time moves only through "tick n" and players move only through "tp". heard keeps just one
 * player's lines.
 */
package me.telteren.ombre;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

// The mod loaded with its config and chunks files present; chunks 0,0 to 1,1 and 5,5 are listed
class ZoneTest extends ServerTest {
	@BeforeAll
	static void load() throws Exception {
		start("deathTime=3\nzoneText=Eaten\nbedText=No bed\nwhitelistMode=true\n",
				"# hand-made\n0,0 1,1\n5,5\nfive,5\n");
	}

	@BeforeEach
	void whitelist() {
		run("ombre mode whitelist");
	}

	@Test
	void loadReadsConfigAndGoodChunkLines() {
		// A total of 5 is the 2x2 square plus 5,5, so the "five,5" line is not loaded.
		assertEquals("Mode: WHITELIST | Total chunks: 5\n  0,0 1,1\n  5,5\n", run("ombre list"));
	}

	@Test
	void survivalPlayerIsPoisonedKilledAndCleared() {
		run("join sam", "tp sam 1 1");
		assertEquals("[sam] effect added: darkness 220 ticks, amplifier 1\n[sam action bar] Eaten\n"
				+ "[sam] effect added: poison 220 ticks, amplifier 1\n", heard("sam", "tick 1"));
		// With deathTime=3, three ticks inside pass without death and the fourth tick kills.
		assertEquals("", heard("sam", "tick 2"));
		assertEquals("[sam] was killed\n", heard("sam", "tick 1"));
		// 3,3 is not listed, so the next tick outside removes both effects.
		run("tick 1", "tp sam 3 3");
		assertEquals("[sam] effect removed: darkness\n[sam] effect removed: poison\n", heard("sam", "tick 1"));
	}

	@Test
	void deathTimerRunsOnlyInsideAndStartsOver() {
		// tim spends 3 ticks in 5,5, leaves for 5 ticks, then returns; 3 more ticks inside do not
		// kill, so the count started over, and the 4th tick does kill.
		run("join tim", "tp tim 5 5", "tick 3", "tp tim 7 7", "tick 5", "tp tim 5 5");
		assertFalse(heard("tim", "tick 3").contains("killed"));
		assertEquals("[tim] was killed\n", heard("tim", "tick 1"));
	}

	@Test
	void modesPickOppositeChunks() {
		run("join ann", "tp ann 0 0", "join ben", "tp ben 9 9");
		String whitelist = run("tick 1");
		run("ombre mode blacklist");
		String blacklist = run("tick 1");
		assertTrue(whitelist.contains("[ann] effect added") && !whitelist.contains("[ben]"), whitelist);
		// After the switch to blacklist the roles swap: ben in unlisted 9,9 is affected and ann in
		// listed 0,0 loses her effects.
		assertTrue(blacklist.contains("[ben] effect added") && blacklist.contains("[ann] effect removed"), blacklist);
	}

	@Test
	void creativeAndSpectatorAreWarnedOnly() {
		// cat stays in the default chunk 0,0, which is listed, while sly is moved to unlisted 9,9.
		run("join cat", "gamemode cat creative", "join sly", "gamemode sly spectator", "tp sly 9 9");
		String tick = run("tick 1");
		assertTrue(tick.contains("[cat action bar] !!! DANGER !!!\n") && tick.contains("[sly action bar]    \n"), tick);
		assertFalse(tick.contains("[cat] effect") || tick.contains("[sly] effect"), tick);
	}

	@Test
	void bedUseIsRefusedInsideOnly() {
		run("join bea", "tp bea 1 0");
		// Chunk 1,0 is listed, so a bed there gives FAIL after the bed text; a chest passes, and a
		// bed in unlisted 2,0 passes.
		assertEquals("[bea action bar] No bed\nFAIL\n", run("use bea bed"));
		assertEquals("PASS\n", run("use bea chest"));
		assertEquals("PASS\n", run("tp bea 2 0", "use bea bed"));
	}
}
