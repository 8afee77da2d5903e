/*
 * Forwards alpha and scale changes for a particle to the afterburner renderer, always with a
 * lifetime argument of zero.
 */
package me.elroto.jetely.client;

import me.elroto.jetely.render.AfterburnerRenderer;

import net.minecraft.class_703;

public final class BoosterEditorParticleUtil {
    private BoosterEditorParticleUtil() {}

    static void applyAlphaScale(class_703 p, float alpha, float scale) {
        AfterburnerRenderer.applyAlphaScaleLifetime(p, alpha, scale, 0);
    }
}
