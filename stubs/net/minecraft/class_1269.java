// Stand-in for Minecraft's ActionResult.
package net.minecraft;

public enum class_1269 {
	/**
	 * Only PASS and FAIL exist here; Minecraft has more results.
	 */
	field_5811("PASS"), field_5814("FAIL");

	private final String name;

	class_1269(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
