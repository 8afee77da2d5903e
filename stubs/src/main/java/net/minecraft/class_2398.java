// Stand-in for Minecraft's particle types that the mod spawns.
package net.minecraft;

/**
 * Plain named objects here, not registry entries as in the game.
 */
public final class class_2398 {
    public static final class_2400 field_11240 = new class_2400("flame");
    public static final class_2400 field_22246 = new class_2400("soul_fire_flame");
    public static final class_2400 field_11251 = new class_2400("smoke");
    public static final class_2400 field_17430 = new class_2400("campfire_cosy_smoke");
    public static final class_2400 field_11207 = new class_2400("end_rod");
    public static final class_2400 field_11220 = new class_2400("field_11220");

    private class_2398() {}
}
