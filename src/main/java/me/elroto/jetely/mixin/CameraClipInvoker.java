package me.elroto.jetely.mixin;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin invoker for the camera's private clipToSpace method.
 */
@Mixin(class_4184.class)
public interface CameraClipInvoker {
    /**
     * The chase-offset mixin calls this with a non-negative distance; the name must match the
     * target method.
     */
    @Invoker("clipToSpace")
    float jetely$clipToSpace(float desired);
}
