/*
 * Spawns the booster editor's preview particles for one working model. It places a preview origin
 * in front of the camera and builds a model-to-world matrix from that origin, the preview angles
 * and the model's per-model config. It then hands the model, origin and matrix to the afterburner
 * renderer at a fixed throttle. On about one call in ten it also emits a single extra particle at
 * the selected emitter's world position so that emitter can be picked out.
 */
package me.elroto.jetely.client;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.render.AfterburnerRenderer;
import me.elroto.jetely.render.BoosterData;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_703;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class BoosterEditorParticles {
    private BoosterEditorParticles() {}

    static void spawnPreviewParticles(
            class_310 mc,
            String modelBase,
            BoosterData.ModelBoosterData workingModel,
            int selected,
            float previewYaw, float previewPitch,
            float previewDist, float previewRaise,
            float previewNudgeX, float previewNudgeY
    ) {
        // Returns early without a client or loaded world, because the world's random source is
        // used further down.
        if (mc == null || mc.field_1687 == null) return;
        if (workingModel == null || workingModel.boosters == null || workingModel.boosters.isEmpty()) return;

        class_243 origin = BoosterEditorPreview.previewOriginWorld(mc, previewDist, previewRaise, previewNudgeX, previewNudgeY);
        if (origin == null) return;

        // A null model base is looked up under the empty key, so getPerModel never receives null.
        String k = modelBase == null ? "" : modelBase;
        Config.ModelSettings mset = Config.get().elytra.getPerModel(k);
        Matrix4f modelToWorld = BoosterEditorPreview.buildModelToWorld(origin, previewYaw, previewPitch, mset);

        // Preview particles are always rendered with a fixed throttle of 1.0.
        float thr = 1.0F;
        AfterburnerRenderer.renderForModelDataPreview(mc, workingModel, thr, origin, modelToWorld);

        // Occasionally mark the selected emitter with an extra particle
        if (selected >= 0 && selected < workingModel.boosters.size()) {
            // A random draw below 10 that equals zero gives roughly a one-in-ten chance on each
            // call.
            if (mc.field_1687.field_9229.method_43048(10) == 0) {
                var b = workingModel.boosters.get(selected);
                if (b != null) {
                    // With w = 1 the booster's model-space point picks up the matrix translation,
                    // which yields a world position.
                    Vector4f v = new Vector4f(b.x, b.y, b.z, 1.0F).mul(modelToWorld);
                    class_703 p = mc.field_1713.method_3056(class_2398.field_11220, v.x, v.y, v.z, 0.0, 0.02, 0.0);
                    // The size is clamped to 0.05–16 here and then scaled by 0.9, e.g. a stored 20
                    // becomes 16 and then 14.4.
                    float globalSize = clampF(workingModel.globalParticleSize, 0.05F, 16.0F);
                    AfterburnerRenderer.applyAlphaScaleLifetime(p, 1.0F, 0.90F * globalSize, 0);
                }
            }
        }
    }

    private static float clampF(float v, float a, float b) { return v < a ? a : (v > b ? b : v); }
}
