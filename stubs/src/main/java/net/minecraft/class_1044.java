// Stand-in for Minecraft's texture base type.
package net.minecraft;

public abstract class class_1044 {
}
