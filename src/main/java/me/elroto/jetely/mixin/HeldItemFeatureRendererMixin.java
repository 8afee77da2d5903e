/*
 * Cancels the class_989 held-item render before it draws when the mod is enabled,
 * hidePlayerModelWhileFlying is set, and the render state is a class_10034 whose field_53411 flag
 * is true. Because the checks mirror those in the armor and elytra mixins, all three features
 * disappear together while the setting is on.
 */
package me.elroto.jetely.mixin;

import me.elroto.jetely.config.Config;

import net.minecraft.class_10034;
import net.minecraft.class_10426;
import net.minecraft.class_11659;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public abstract class HeldItemFeatureRendererMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void jetely$hideHeld(class_4587 matrices,
                                 class_11659 queue,
                                 int light,
                                 class_10426 state,
                                 float limbAngle,
                                 float limbDistance,
                                 CallbackInfo ci) {
        Config cfg = Config.get();
        if (!cfg.general.enabled) return;

        // When this client-state check is true, held items are drawn normally even for a gliding
        // entity.
        if (class_310.method_1551().field_1690.method_31044().method_31034()) return;

        // Like the armor and elytra mixins, this reads flight state from the rendered entity's
        // state, so only gliding entities lose their held items.
        if (cfg.elytra.hidePlayerModelWhileFlying && state instanceof class_10034 biped && biped.field_53411) {
            ci.cancel();
        }
    }
}
