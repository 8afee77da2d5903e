/*
 * After each world render finishes, draws the mod's world effects on top of it.
 * JetElyClient.renderWorld runs twice, with false and then true as its last argument, and the
 * booster editor preview is drawn between the two passes. All three receive the camera position
 * and write into one shared class_4597.class_4598 buffer source. Their buffered vertices are drawn
 * only by the flush at the end.
 */
package me.elroto.jetely.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import me.elroto.jetely.JetElyClient;
import me.elroto.jetely.client.BoosterEditorSession;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("deprecation")
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    /**
     * After the world is rendered, render the mod's world effects.
     *
     * We don't fail if this inject can't match; we just won't render instead of crashing.
     */
    @Inject(
            method = "render",
            at = @At("TAIL"),
            require = 0
    )
    private void jetely$afterWorldRender(class_9922 allocator,
                                         class_9779 tickCounter,
                                         boolean renderBlockOutline,
                                         class_4184 camera,
                                         Matrix4f positionMatrix,
                                         Matrix4f projectionMatrix,
                                         Matrix4f frustumMatrix,
                                         GpuBufferSlice slice,
                                         Vector4f viewport,
                                         boolean renderSky,
                                         CallbackInfo ci) {

        // If we got bad args, just bail instead of crashing the client.
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;
        // A null tick counter, camera or position matrix would fail in the calls below, so the
        // mod's effects are skipped for this frame instead.
        if (tickCounter == null || camera == null || positionMatrix == null) return;

        final float tickDelta = tickCounter.method_60637(false);
        final class_243 camPos = camera.method_71156();
        final double cx = camPos.field_1352;
        final double cy = camPos.field_1351;
        final double cz = camPos.field_1350;

        final class_4597.class_4598 vcs = mc.method_22940().method_23000();

        class_4587 matrices = new class_4587();
        // A new stack is built on every call and seeded with positionMatrix, so the passes below
        // draw under the current view transform.
        matrices.method_34425(positionMatrix);

        JetElyClient.renderWorld(matrices, vcs, tickDelta, cx, cy, cz, false);

        // Booster editor preview at full brightness
        BoosterEditorSession.renderPreview(
                matrices,
                vcs,
                15728880,
                tickDelta,
                cx,
                cy,
                cz
        );

        // This pass runs after the preview, so its output is buffered after the preview's, and
        // nothing reaches the screen until vcs is flushed below.
        JetElyClient.renderWorld(matrices, vcs, tickDelta, cx, cy, cz, true);

        // Flush buffered vertices
        vcs.method_22993();
    }
}
