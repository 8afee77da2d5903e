// Stand-in for Minecraft's particle effect parameters.
package net.minecraft;

public interface class_2394 {
}
