/*
 * Plays a rotate sound while the preview is dragged, with volume and pitch growing with the drag
 * size. Moves under 0.02 are ignored, and a static timestamp shared by all callers allows at most
 * one sound per 35 ms.
 */
package me.elroto.jetely.client;

import me.elroto.jetely.sound.JetelySounds;

import net.minecraft.class_310;

public final class BoosterEditorSounds {
    private static long lastMs = 0L;

    private BoosterEditorSounds() {}

    public static void playPreviewRotate(float dx, float dy) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        float mag = (float) Math.sqrt(dx * dx + dy * dy);
        if (mag < 0.02f) return;

        // Throttle so rapid dragging doesn't spam the sound
        long now = System.currentTimeMillis();
        if (now - lastMs < 35L) return;
        lastMs = now;

        // For a drag size of 10, volume is 0.05 + 0.12 = 0.17 and pitch is 0.90 + 0.10 = 1.00.
        // Volume caps at 0.35 from size 25 and pitch caps at 1.25 from size 35.
        float vol = clamp(0.05f + mag * 0.012f, 0.05f, 0.35f);
        float pitch = clamp(0.90f + mag * 0.010f, 0.85f, 1.25f);

        mc.field_1724.method_5783(JetelySounds.UI_PREVIEW_ROTATE, vol, pitch);
    }

    private static float clamp(float v, float a, float b) { return v < a ? a : (v > b ? b : v); }
}
