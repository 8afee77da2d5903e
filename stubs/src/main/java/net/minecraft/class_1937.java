// Stand-in for Minecraft's world: only its random source is used.
package net.minecraft;

public class class_1937 {
    public final class_5819 field_9229 = new class_5819(42L);
}
