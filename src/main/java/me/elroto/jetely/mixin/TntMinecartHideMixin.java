/*
 * Stops the class_925 renderer at the head of render, before anything is queued, when the mod is
 * enabled, tnt.hideVanilla is set and the state is a class_10046.
 */
package me.elroto.jetely.mixin;

import me.elroto.jetely.config.Config;

import net.minecraft.class_10045;
import net.minecraft.class_10046;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_925;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_925.class)
public class TntMinecartHideMixin {

    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true
    )
    private void jetely$hideTntMinecart(class_10045 state,
                                        class_4587 matrices,
                                        class_11659 queue,
                                        class_12075 camera,
                                        CallbackInfo ci) {
        if (!Config.get().general.enabled) return;
        // Other class_10045 states passed to this renderer still draw, since only the class_10046
        // subtype is cancelled.
        if (state instanceof class_10046 && Config.get().tnt.hideVanilla) {
            ci.cancel();
        }
    }
}
