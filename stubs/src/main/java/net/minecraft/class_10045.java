// Stand-in for Minecraft's minecart render state.
package net.minecraft;

public class class_10045 {
}
