package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Path;

import me.elroto.jetely.client.BoosterEditorScreen;
import me.elroto.jetely.config.Config;

import net.minecraft.class_11909;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JetElyClientTest {
    @Test
    void jetModelIsDrawnOnGlidingPlayer() throws Exception {
        // reset selects ships/jet, whose one quad fans into two triangles, and each triangle comes
        // out as 4 vertices (the one-triangle plane below gives 4). That makes 8 in the cutout
        // layer, and jet_e.png adds the same 8 in the eyes layer.
        Config cfg = Game.reset();
        Game.frame();
        assertEquals(8, Game.vertices("entity_cutout_no_cull"));
        assertEquals(8, Game.vertices("eyes"));

        // Changes to the Config that reset returned show on the next frame without a save;
        // user/plane has no _e texture, so its eyes layer stays empty.
        cfg.elytra.selectedModel = "user/plane";
        Game.frame();
        assertEquals(4, Game.vertices("entity_cutout_no_cull"));
        assertEquals(0, Game.vertices("eyes"));

        // Each of the three switches below stops all drawing on its own: first-person view, not
        // gliding, then the mod turned off. Each one is undone before the next is tried, so none
        // of them hides another.
        Game.mc.field_1690.method_31043(class_5498.FIRST_PERSON);
        Game.frame();
        assertEquals(0, Game.allVertices().size());

        Game.mc.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);
        Game.player.setGliding(false);
        Game.frame();
        assertEquals(0, Game.allVertices().size());

        Game.player.setGliding(true);
        cfg.general.enabled = false;
        Game.frame();
        assertEquals(0, Game.allVertices().size());
    }

    @Test
    void afterburnersFireFromGlidingPlayers() throws Exception {
        Config cfg = Game.reset();
        // Halfway through a tick that took the player from z=-2 to z=0: drawn at z=-1.
        Game.player.field_5969 = -2.0;
        Game.frame(0.5F);
        // BOOSTERS turns on flames, smoke and endRod for the jet's one booster, so all three kinds
        // must appear.
        assertTrue(Game.particles("flame") > 0 && Game.particles("smoke") > 0 && Game.particles("end_rod") > 0);
        // The model turns to face +Z with the player, so its booster sits 1 block behind him, one
        // block up, and the exhaust trails further back.
        assertTrue(Game.mc.field_1713.particles.stream()
                .allMatch(p -> Math.abs(p.x) < 0.5 && Math.abs(p.y - 65) < 0.5 && p.z < -1.9 && p.z > -3.5 && p.velocityZ < 0));

        // The player's own toggles apply, not the ones for others.
        cfg.general.particlesApplyToOthers = true;
        // With particlesApplyToOthers on, the local player's smoke toggle still decides; both
        // smoke kinds are counted, so neither may spawn.
        cfg.general.particlesSmoke = false;
        Game.frame(0.5F);
        assertEquals(0, Game.particles("smoke") + Game.particles("campfire_cosy_smoke"));
        assertTrue(Game.particles("flame") > 0);

        // A gliding player with zero velocity spawns no particles at all, not merely fewer.
        Game.player.method_18799(new class_243(0, 0, 0));
        Game.frame(0.5F);
        assertEquals(0, Game.mc.field_1713.particles.size());

        // The world is swapped for one holding only another living entity at x=10. The local
        // player stays set but is not in that world, so every particle must come from the other
        // entity, hence x > 9. The finally puts the shared world back for later tests.
        class_638 world = Game.mc.field_1687;
        try {
            class_1309 other = new class_1309();
            other.method_5814(10.0, 64.0, 0.0);
            other.method_18799(new class_243(0, 0, 0.8));
            other.setGliding(true);
            Game.mc.field_1687 = new class_638();
            Game.mc.field_1687.addEntity(other);
            // Smoke is still off from above, so only flame is checked once others are let in.
            cfg.general.particlesApplyToOthers = false;
            Game.frame(0.5F);
            assertEquals(0, Game.mc.field_1713.particles.size());
            cfg.general.particlesApplyToOthers = true;
            Game.frame(0.5F);
            assertTrue(Game.particles("flame") > 0);
            assertTrue(Game.mc.field_1713.particles.stream().allMatch(p -> p.x > 9));
        } finally {
            Game.mc.field_1687 = world;
        }
    }

    @Test
    void firstFrameScansModelsOnceForGood(@TempDir Path dir) throws Exception {
        Game.write(dir.resolve("config/jetely_models/models/ships/a.obj"), Game.JET_OBJ);
        String first = Game.child(dir, ScanProbe.class);
        assertTrue(first.contains("bases=[ships/a] marker=true"), first);

        Game.write(dir.resolve("config/jetely_models/models/ships/b.obj"), Game.JET_OBJ);
        // Each child starts with empty statics, so only the marker carries over. With it present
        // the second run lists no models, neither a nor the new b, which shows the scan happens on
        // the first frame only once per folder.
        String second = Game.child(dir, ScanProbe.class);
        assertTrue(second.contains("bases=[] marker=true"), second);
    }

    @Test
    void editorRotateSoundIsRegisteredAndPlaysOnDrag() throws Exception {
        Game.reset();
        class_2960 id = class_2960.method_60655("jetely", "ui.previewrotate");
        // The event must be registered under jetely:ui.previewrotate, and sounds.json must map it
        // to the sound id jetely:ui/previewrotate, whose file is the resource
        // sounds/ui/previewrotate.ogg.
        assertNotNull(class_7923.field_41172.method_10223(id));
        class_3300 rm = Game.mc.method_1478();
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(
                rm.method_14486(class_2960.method_60655("jetely", "sounds.json")).get().method_14482())).getAsJsonObject();
        assertEquals("jetely:ui/previewrotate", sounds.getAsJsonObject("ui.previewrotate").getAsJsonArray("sounds").get(0).getAsString());
        assertTrue(rm.method_14486(class_2960.method_60655("jetely", "sounds/ui/previewrotate.ogg")).isPresent());

        // Opening with a null parent makes the editor the current screen; a press at (400, 200), a
        // drag by (30, 10) and a release at (430, 210) make one rotating drag.
        BoosterEditorScreen.open(null, "ships/jet");
        class_437 editor = Game.mc.field_1755;
        editor.method_25402(new class_11909(400, 200, 0), false);
        editor.method_25403(new class_11909(430, 210, 0), 30, 10);
        editor.method_25406(new class_11909(430, 210, 0));
        Game.mc.method_1507(null);
        // reset cleared playedSounds, so index 0 is the first sound since then; startsWith allows
        // text after the id in the recorded entry.
        assertTrue(Game.player.playedSounds.get(0).startsWith("jetely:ui.previewrotate"), Game.player.playedSounds.toString());
    }
}
