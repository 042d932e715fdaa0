// Stand-in for Minecraft's ServerPlayerEntity: a named player who prints what happens to it.
package net.minecraft;

import java.io.PrintStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class class_3222 extends class_1657 {
	public final String name;
	public class_1923 chunk = new class_1923(0, 0);
	public String gameMode = "survival";
	public int permissionLevel = 0;
	/**
	 * Effects here never count down; only removal or death ends them.
	 */
	private final Map<class_1294, class_1293> effects = new EnumMap<>(class_1294.class);
	private final PrintStream out;

	public class_3222(String name, PrintStream out) { this.name = name; this.out = out; }

	public UUID method_5667() { return UUID.nameUUIDFromBytes(name.getBytes()); }

	public class_1923 method_31476() { return chunk; }

	public boolean method_7337() { return gameMode.equals("creative"); }

	public boolean method_7325() { return gameMode.equals("spectator"); }

	public boolean method_6059(class_1294 effect) { return effects.containsKey(effect); }

	public boolean method_6092(class_1293 effect) {
		// Always replaces the effect and returns true, whereas Minecraft keeps a stronger existing
		// effect and may return false.
		effects.put(effect.effect(), effect);
		out.println("[" + name + "] effect added: " + effect.effect() + " " + effect.duration() + " ticks, amplifier " + effect.amplifier());
		return true;
	}

	public boolean method_6016(class_1294 effect) {
		if (effects.remove(effect) == null) return false;
		out.println("[" + name + "] effect removed: " + effect);
		return true;
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) { out.println("[" + name + (overlay ? " action bar] " : " chat] ") + message); }

	// Death takes the effects away, as in Minecraft
	public void method_5768() { effects.clear(); out.println("[" + name + "] was killed"); }
}
