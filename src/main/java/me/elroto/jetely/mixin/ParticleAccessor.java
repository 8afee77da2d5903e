package me.elroto.jetely.mixin;

import net.minecraft.class_3940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin invoker for the particle's setAlpha method.
 */
@Mixin(class_3940.class)
public interface ParticleAccessor {
    /**
     * The name must match the target method exactly, or applying the mixin fails.
     */
    @Invoker("setAlpha")
    void jetely$setAlpha(float alpha);
}
