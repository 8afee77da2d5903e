// Stand-in for Minecraft's render state of an entity that holds items.
package net.minecraft;

public class class_10426 {
}
