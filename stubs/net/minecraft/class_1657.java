// Stand-in for Minecraft's PlayerEntity.
package net.minecraft;

public abstract class class_1657 {
	public abstract void method_7353(class_2561 message, boolean overlay);
}
