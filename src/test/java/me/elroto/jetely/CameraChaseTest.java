/*
 * Checks where the camera sits after a rendered frame, with and without the chase camera, for the
 * selected jet model. When gliding in third person, the chase camera moves back by cameraDistance
 * and up by cameraHeight; without gliding it matches the plain camera, and first person stays at
 * the eyes.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.elroto.jetely.config.Config;

import net.minecraft.class_243;
import net.minecraft.class_5498;

import org.junit.jupiter.api.Test;

class CameraChaseTest {
    /**
     * Renders a frame first, so the camera position read back belongs to the current settings.
     */
    private static class_243 camera() {
        Game.frame();
        return Game.mc.field_1773.method_19418().method_71156();
    }

    @Test
    void thirdPersonGlideBacksOffByDistanceAndRisesByHeight() throws Exception {
        Config cfg = Game.reset();
        Config.ModelSettings set = cfg.elytra.getPerModel("jet");
        set.cameraDistance = 3.0F;
        set.cameraHeight = 1.5F;

        cfg.general.useChaseCamera = false;
        class_243 plain = camera();
        cfg.general.useChaseCamera = true;
        class_243 chased = camera();
        // Facing +Z, so backing off goes to -Z.
        assertEquals(0.0, chased.field_1352 - plain.field_1352, 1e-4);
        assertEquals(1.5, chased.field_1351 - plain.field_1351, 1e-4);
        assertEquals(-3.0, chased.field_1350 - plain.field_1350, 1e-4);

        Game.player.setGliding(false);
        assertEquals(plain.field_1350, camera().field_1350, 1e-4);

        Game.player.setGliding(true);
        Game.mc.field_1690.method_31043(class_5498.FIRST_PERSON);
        class_243 eyes = camera();
        assertEquals(0.0, eyes.field_1350, 1e-4);
        // In first person the camera is at z 0, at a height of 64 plus the player's eye height.
        assertEquals(64.0 + Game.player.method_5751(), eyes.field_1351, 1e-4);
    }
}
