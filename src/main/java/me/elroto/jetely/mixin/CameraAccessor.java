package me.elroto.jetely.mixin;

import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor for the camera's private pos field.
 */
@Mixin(class_4184.class)
public interface CameraAccessor {
    /**
     * The string must match the target field's name exactly, or applying the mixin fails.
     */
    @Accessor("pos")
    class_243 jetely$getPos();
}
