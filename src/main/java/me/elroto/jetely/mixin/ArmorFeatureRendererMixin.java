/*
 * Cancels the class_970 feature render before it draws anything when three things hold: the mod is
 * enabled, hidePlayerModelWhileFlying is set, and the rendered state's field_53411 gliding flag is
 * true. The config is read again on every render call, so a changed setting applies on the next
 * frame drawn.
 */
package me.elroto.jetely.mixin;

import me.elroto.jetely.config.Config;

import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public abstract class ArmorFeatureRendererMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void jetely$hideArmor(class_4587 matrices,
                                  class_11659 queue,
                                  int light,
                                  class_10034 state,
                                  float limbAngle,
                                  float limbDistance,
                                  CallbackInfo ci) {
        Config cfg = Config.get();
        if (!cfg.general.enabled) return;

        // When this client-state check is true, the armor renders normally whatever the hide
        // setting says.
        if (class_310.method_1551().field_1690.method_31044().method_31034()) return;

        if (cfg.elytra.hidePlayerModelWhileFlying && state.field_53411) {
            ci.cancel();
        }
    }
}
