// Stand-in for Minecraft's window: a real GLFW window (no graphics API) that keys and the mouse
// are polled from. It needs a display (xvfb-run on a machine without one).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private final long handle;
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW cannot start: no display (run under xvfb-run)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW cannot create the window");
        this.width = width;
        this.height = height;
    }

    public long method_4490() { return handle; }

    public int method_4480() { return width; }

    public int method_4507() { return height; }
}
