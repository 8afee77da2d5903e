// Stand-in for Minecraft's world renderer: draws nothing itself; the mod hooks the end of render.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
    public void render(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera,
                       Matrix4f positionMatrix, Matrix4f projectionMatrix, Matrix4f frustumMatrix,
                       GpuBufferSlice fog, Vector4f fogColor, boolean renderSky) {
    }
}
