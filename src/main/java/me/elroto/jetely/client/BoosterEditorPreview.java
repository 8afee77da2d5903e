/*
 * Computes where the booster editor preview sits in world space. previewOriginWorld takes the
 * camera position, yaw and pitch and derives a look direction. It places the origin previewDist
 * along that direction's horizontal part and lifts it by a fixed 0.15 plus the raise and nudge
 * values. buildModelToWorld anchors a matrix at that origin, turns it by the preview yaw and
 * pitch, and applies the model's configured offset, Y rotation and scale. forwardVector reads a
 * unit direction back out of such a matrix, so callers first get the origin, check it for null,
 * then build the matrix.
 */
package me.elroto.jetely.client;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.mixin.CameraAccessor;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class BoosterEditorPreview {
    private BoosterEditorPreview() {}

    public static class_243 previewOriginWorld(class_310 mc, float previewDist, float previewRaise, float previewNudgeX, float previewNudgeY) {
        // Returns null when there is no game renderer or camera, and callers must check for that
        // before building a matrix.
        if (mc == null || mc.field_1773 == null || mc.field_1773.method_19418() == null) return null;

        class_243 camPos = ((CameraAccessor) mc.field_1773.method_19418()).jetely$getPos();
        float camYaw = mc.field_1773.method_19418().method_19330();
        float camPitch = mc.field_1773.method_19418().method_19329();

        float yawRad = (float) Math.toRadians(camYaw);
        float pitchRad = (float) Math.toRadians(camPitch);

        // This is the usual yaw/pitch look vector: at yaw 0 and pitch 0 it is (0, 0, 1), pointing
        // along +Z.
        double fx = -class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad);
        double fy = -class_3532.method_15374(pitchRad);
        double fz = class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad);

        // The horizontal offset shrinks with pitch because fx and fz carry the pitch cosine, e.g.
        // at pitch 60° a previewDist of 2 moves the origin only 1 block sideways. Height comes
        // only from camera Y plus 0.15, raise and the Y nudge.
        double px = camPos.field_1352 + fx * previewDist + previewNudgeX;
        double py = camPos.field_1351 + 0.15 + previewRaise + previewNudgeY;
        double pz = camPos.field_1350 + fz * previewDist;

        return new class_243(px, py, pz);
    }

    public static Matrix4f buildModelToWorld(class_243 origin, float previewYaw, float previewPitch, Config.ModelSettings mset) {
        // A missing per-model entry falls back to default settings. Each offset component is 0
        // when the array is null or too short, so a partial array like [x] is accepted.
        if (mset == null) mset = new Config.ModelSettings();
        float ox = (mset.offset != null && mset.offset.length > 0) ? mset.offset[0] : 0f;
        float oy = (mset.offset != null && mset.offset.length > 1) ? mset.offset[1] : 0f;
        float oz = (mset.offset != null && mset.offset.length > 2) ? mset.offset[2] : 0f;
        // Only the Y angle, rotation[1], is read from the model's rotation.
        float ry = (mset.rotation != null && mset.rotation.length > 1) ? mset.rotation[1] : 0f;

        // JOML post-multiplies, so a model point is first scaled, then turned by the model's Y
        // rotation, then offset, then turned by the preview pitch and yaw, and finally moved to
        // the origin. The 180 − yaw term means a previewYaw of 0 turns the model 180° about Y.
        return new Matrix4f()
                .translation((float) origin.field_1352, (float) origin.field_1351, (float) origin.field_1350)
                .rotateY((float) Math.toRadians(180.0f - previewYaw))
                .rotateX((float) Math.toRadians(-previewPitch))
                .translate(ox, oy, oz)
                .rotateY((float) Math.toRadians(ry))
                .scale(mset.scale);
    }

    public static Vector3f forwardVector(Matrix4f modelToWorld) {
        // With w = 0 this is a direction, so the matrix translation is ignored and only rotation
        // and scale act on it.
        Vector4f fwd4 = new Vector4f(0f, 0f, -1f, 0f).mul(modelToWorld);
        Vector3f fwd = new Vector3f(fwd4.x, fwd4.y, fwd4.z);
        // A near-zero result, e.g. from a scale of 0, would give non-finite components when
        // normalized, so it falls back to -Z.
        if (fwd.lengthSquared() < 1.0e-6f) fwd.set(0f, 0f, -1f);
        fwd.normalize();
        return fwd;
    }
}
