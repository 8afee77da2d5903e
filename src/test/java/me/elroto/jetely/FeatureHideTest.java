/*
 * Checks which render features are submitted for the player and for minecarts under the hiding
 * settings. The helpers run three feature renderers, or the minecart renderer on two states,
 * against a recording queue and return the submitted names in order. Armour, elytra and held items
 * are hidden for a state marked gliding in third person while hidePlayerModelWhileFlying and the
 * mod are on; the TNT minecart is hidden while tnt.hideVanilla is set.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.elroto.jetely.config.Config;

import net.minecraft.class_10034;
import net.minecraft.class_10045;
import net.minecraft.class_10046;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_925;
import net.minecraft.class_970;
import net.minecraft.class_979;
import net.minecraft.class_989;

import org.junit.jupiter.api.Test;

class FeatureHideTest {
    private static List<String> features(boolean gliding) {
        class_11659 queue = new class_11659();
        class_10034 state = new class_10034();
        // The state's gliding flag decides: features(false) keeps all three, and clearing the
        // player's own gliding below still hides them for a gliding state.
        state.field_53411 = gliding;
        new class_970().render(new class_4587(), queue, 0, state, 0F, 0F);
        new class_979().render(new class_4587(), queue, 0, state, 0F, 0F);
        new class_989().render(new class_4587(), queue, 0, state, 0F, 0F);
        return queue.submitted;
    }

    private static List<String> minecarts() {
        class_11659 queue = new class_11659();
        // The first state is drawn as tnt_minecart, so with hideVanilla on only the plain minecart
        // is submitted.
        new class_925().render(new class_10046(), new class_4587(), queue, new class_12075());
        new class_925().render(new class_10045(), new class_4587(), queue, new class_12075());
        return queue.submitted;
    }

    @Test
    void armourElytraAndHeldItemsHideWhileGliding() throws Exception {
        Config cfg = Game.reset();
        assertEquals(List.of(), features(true));
        // Only the gliding entity's features hide, not those of others beside the gliding player.
        assertEquals(List.of("armor", "elytra", "held_item"), features(false));
        Game.player.setGliding(false);
        assertEquals(List.of(), features(true));

        Game.player.setGliding(true);
        // In first person the features stay even while gliding.
        Game.mc.field_1690.method_31043(class_5498.FIRST_PERSON);
        assertEquals(List.of("armor", "elytra", "held_item"), features(true));

        Game.mc.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);
        // Turning off hidePlayerModelWhileFlying, or the whole mod, also keeps them.
        cfg.elytra.hidePlayerModelWhileFlying = false;
        assertEquals(List.of("armor", "elytra", "held_item"), features(true));
        cfg.elytra.hidePlayerModelWhileFlying = true;
        cfg.general.enabled = false;
        assertEquals(List.of("armor", "elytra", "held_item"), features(true));
    }

    @Test
    void vanillaTntMinecartHidesAndOtherCartsStay() throws Exception {
        Config cfg = Game.reset();
        assertEquals(List.of("minecart"), minecarts());
        cfg.tnt.hideVanilla = false;
        assertEquals(List.of("tnt_minecart", "minecart"), minecarts());
    }
}
