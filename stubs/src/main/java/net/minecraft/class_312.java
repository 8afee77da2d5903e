// Stand-in for Minecraft's mouse: the cursor position in the GLFW window.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_1041 window;

    public class_312(class_1041 window) { this.window = window; }

    public double method_1603() { return cursor()[0]; }

    public double method_1604() { return cursor()[1]; }

    private double[] cursor() {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(window.method_4490(), x, y);
        return new double[]{x[0], y[0]};
    }
}
