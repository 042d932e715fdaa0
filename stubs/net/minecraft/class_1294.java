// Stand-in for Minecraft's StatusEffects, each constant standing for its effect.
package net.minecraft;

public enum class_1294 {
	field_38092("darkness"), field_5899("poison");

	private final String name;

	class_1294(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
