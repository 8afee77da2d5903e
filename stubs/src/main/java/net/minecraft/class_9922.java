// Stand-in for Minecraft's render object allocator; unused by the mod.
package net.minecraft;

public interface class_9922 {
}
