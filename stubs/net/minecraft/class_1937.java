// Stand-in for Minecraft's World: only the blocks that players have used.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
	public final Map<class_2338, class_2680> blocks = new HashMap<>();

	/**
	 * This gives null for an unused position, while Minecraft's World returns air.
	 */
	public class_2680 method_8320(class_2338 pos) { return blocks.get(pos); }
}
