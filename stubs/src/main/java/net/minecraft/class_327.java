// Stand-in for Minecraft's text renderer: only its line height.
package net.minecraft;

public class class_327 {
    public final int field_2127 = 9;
}
