// Stand-in for the Minecraft client: one instance whose run directory is the working directory,
// with its window, options, world and player, renderers, particles, resources and textures.
// The host sets the world and player; a tick polls input and ticks the open screen.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();
    public final class_702 field_1713 = new class_702();
    public final class_312 field_1729;
    private final class_1041 window;
    private final class_3300 resourceManager;
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();

    public class_310() {
        Path gameDir = Path.of("").toAbsolutePath();
        this.field_1697 = gameDir.toFile();
        this.window = new class_1041(854, 480);
        this.field_1729 = new class_312(window);
        this.resourceManager = new class_3300(gameDir);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_3300 method_1478() { return resourceManager; }

    public class_1060 method_1531() { return textureManager; }

    public class_4599 method_22940() { return bufferBuilders; }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4480(), window.method_4507());
    }

    public void method_1574() {
        GLFW.glfwPollEvents();
        if (field_1755 != null) field_1755.method_25393();
    }
}
