/*
 * At the end of each camera update, moves the third-person camera by the selected model's
 * cameraDistance and cameraHeight, for an entity whose method_6128 returns true. The distance is
 * clipped by the camera's own clipToSpace through CameraClipInvoker and then applied along the yaw
 * direction, while the height is added straight to y. Nothing changes when the mod or the chase
 * camera is off, when the view is first person, or when both offsets are zero.
 */
package me.elroto.jetely.mixin;

import me.elroto.jetely.config.Config;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
abstract class CameraChaseOffsetsMixin {
    @Shadow private class_243 field_18712;

    @Shadow public abstract void method_19327(double x, double y, double z);
    @Shadow public abstract class_1297 method_19331();
    @Shadow public abstract float method_19330();

    @Inject(method = "update(Lnet/minecraft/world/World;Lnet/minecraft/entity/Entity;ZZF)V", at = @At("TAIL"))
    private void jetely$applyChaseOffsets(
            class_1937 world,
            class_1297 focusedEntity,
            boolean thirdPerson,
            boolean inverseView,
            float tickDelta,
            CallbackInfo ci
    ) {
        Config cfg = Config.get();
        if (!cfg.general.enabled) return;

        if (!thirdPerson) return;

        if (!cfg.general.useChaseCamera) return;

        class_1297 entity = this.method_19331();
        if (!(entity instanceof class_1309 living) || !living.method_6128()) {
            return;
        }

        Config.ModelSettings set = cfg.elytra.getPerModel(cfg.elytra.selectedModel);

        final float back = set.cameraDistance;
        final float up   = set.cameraHeight;
        // With both offsets zero the camera would not move, so the clipping and position set are
        // skipped.
        if (back == 0.0F && up == 0.0F) return;

        float effBack = back;
        if (back != 0.0F) {
            float mag = Math.abs(back);
            float clipped = ((CameraClipInvoker) (Object) this).jetely$clipToSpace(mag);
            // clipToSpace takes a magnitude, so the sign is restored afterwards: back = -3 clipped
            // to 2 gives effBack = -2, which moves the camera toward the view direction instead.
            effBack = Math.copySign(clipped, back);
        }

        float yawRad = (float) Math.toRadians(this.method_19330());
        // The view points along (-sin yaw, cos yaw), so backing off goes the other way.
        double dx = ( class_3532.method_15374(yawRad)) * effBack;
        // At yaw 0, dx = 0 and dz = -effBack, so effBack 4 shifts the camera 4 blocks along -z,
        // opposite the (0, 1) view.
        double dz = (-class_3532.method_15362(yawRad)) * effBack;

        class_243 pos = this.field_18712;

        this.method_19327(pos.field_1352 + dx, pos.field_1351 + up, pos.field_1350 + dz);
    }
}
