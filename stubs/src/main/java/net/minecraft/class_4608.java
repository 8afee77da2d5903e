// Stand-in for Minecraft's overlay texture coordinates.
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 0xA0000;

    private class_4608() {}
}
