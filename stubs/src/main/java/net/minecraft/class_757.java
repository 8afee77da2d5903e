// Stand-in for Minecraft's game renderer: owns the camera; a world frame updates the camera from
// the player and the perspective option, then runs the world render with the camera's view matrix.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }

    public void method_3188(class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_5498 perspective = mc.field_1690.method_31044();
        camera.update(mc.field_1687, mc.field_1724, !perspective.method_31034(), perspective.method_31035(),
                tickCounter.method_60637(true));
        Matrix4f view = new Matrix4f()
                .rotationX((float) Math.toRadians(camera.method_19329()))
                .rotateY((float) Math.toRadians(camera.method_19330() + 180.0F));
        mc.field_1769.render(null, tickCounter, false, camera, view, new Matrix4f(), new Matrix4f(),
                new GpuBufferSlice(), new Vector4f(), true);
    }
}
