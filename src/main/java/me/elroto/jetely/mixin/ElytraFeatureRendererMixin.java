/*
 * Cancels the class_979 elytra feature render at its head, so none of its output is queued. This
 * happens when the mod is enabled, hidePlayerModelWhileFlying is on and the state's field_53411
 * gliding flag is set. The conditions are the same as the armor mixin's, so armor and elytra
 * vanish together.
 */
package me.elroto.jetely.mixin;

import me.elroto.jetely.config.Config;

import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void jetely$hideElytra(class_4587 matrices,
                                   class_11659 queue,
                                   int light,
                                   class_10034 state,
                                   float limbAngle,
                                   float limbDistance,
                                   CallbackInfo ci) {
        Config cfg = Config.get();
        if (!cfg.general.enabled) return;

        // If this client-state check is true, the elytra is drawn as usual regardless of the
        // setting.
        if (class_310.method_1551().field_1690.method_31044().method_31034()) return;

        if (cfg.elytra.hidePlayerModelWhileFlying && state.field_53411) {
            ci.cancel();
        }
    }
}
