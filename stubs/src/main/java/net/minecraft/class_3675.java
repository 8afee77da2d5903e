// Stand-in for Minecraft's input utility: whether a key is held, read from the GLFW window.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private class_3675() {}

    public static boolean method_15987(class_1041 window, int key) {
        return GLFW.glfwGetKey(window.method_4490(), key) == GLFW.GLFW_PRESS;
    }
}
