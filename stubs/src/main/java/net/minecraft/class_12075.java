// Stand-in for Minecraft's camera render state; unused by the mod.
package net.minecraft;

public class class_12075 {
}
