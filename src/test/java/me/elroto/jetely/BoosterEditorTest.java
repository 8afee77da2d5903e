/*
 * Drives the booster editor screen from start to finish and checks what reaches the booster file,
 * the particle system and the preview drawing. The static helpers find widgets on the current
 * screen, click them at a fixed point, type through key and char events and tick the client;
 * BoosterEditorRulesTest imports them as well. restore runs after each test and writes the fixture
 * text back, so a save made in one test never shows up in another.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import me.elroto.jetely.client.BoosterEditorScreen;
import me.elroto.jetely.client.BoosterEditorSession;
import me.elroto.jetely.config.Config;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_703;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoosterEditorTest {
    /**
     * The screen the editor opens over; Done and closing must bring back this same instance, which
     * assertSame checks.
     */
    static final class_437 PARENT = new class_437(class_2561.method_43470("Parent")) {};
    /**
     * Grows by one second on each write, so every fixture write gets its own, steadily increasing
     * modification time.
     */
    static long stamp = 1_000_000_000_000L;
    Config cfg;

    @BeforeEach
    void setUp() throws Exception {
        cfg = Game.reset();
    }

    @AfterEach
    void tearDown() throws Exception {
        restore();
    }

    /** Closes the editor and puts the booster file back as the fixture had it. */
    static void restore() throws Exception {
        // Closing the screen first lets the editor save on its own; closeAndSave runs only if the
        // session is still open, and the fixture is written last so it replaces whatever those
        // saves wrote.
        Game.mc.method_1507(null);
        if (BoosterEditorSession.isOpen()) BoosterEditorSession.closeAndSave();
        boosters(Game.BOOSTERS);
    }

    static Path file() {
        return Game.mc.field_1697.toPath().resolve("config/jetely_boosters.json");
    }

    /** Writes the booster file with a modification time no save can have. */
    static void boosters(String json) throws Exception {
        Game.write(file(), json);
        Files.setLastModifiedTime(file(), FileTime.fromMillis(stamp += 1000));
    }

    /**
     * Returns one model's object, by its key, from the booster file as it is on disk.
     */
    static JsonObject saved(String key) throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonObject(key);
    }

    static void open(String base) {
        BoosterEditorScreen.open(PARENT, base);
        // Fails at once if the editor did not become the current screen.
        assertTrue(Game.mc.field_1755 instanceof BoosterEditorScreen);
    }

    static void tick() {
        Game.mc.method_1574();
    }

    static void click(double x, double y) {
        // A full click: a press, then a release at the same point.
        Game.mc.field_1755.method_25402(new class_11909(x, y, 0), false);
        Game.mc.field_1755.method_25406(new class_11909(x, y, 0));
    }

    /** Clicks near the left edge of a widget, half way down. */
    static void at(class_339 w) {
        // For a widget at x 10 and y 20 with height 20, the click lands at (14, 30).
        click(w.method_46426() + 4, w.method_46427() + w.method_25364() / 2.0);
    }

    /**
     * Matches the whole label, so a toggle is found by the state it currently shows; called on its
     * own it asserts that such a button exists, and a missing one fails with its label.
     */
    static class_4185 btn(String label) {
        return (class_4185) Game.mc.field_1755.method_25396().stream()
                .filter(c -> c instanceof class_4185 b && b.method_25369().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    static void press(String label) {
        at(btn(label));
    }

    static class_342 field(String name) throws Exception {
        // Reads a private widget field of the current editor screen by name through reflection.
        Field f = BoosterEditorScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (class_342) f.get(Game.mc.field_1755);
    }

    /** Clicks the field, clears it and types text. */
    static class_342 type(String name, String text) throws Exception {
        class_342 f = field(name);
        at(f);
        // The click must have focused the field, or the typed events would not reach it.
        assertTrue(f.method_25370(), name);
        // Key 259 is sent once per character already in the field, and the new text then goes in
        // one char event at a time.
        for (int i = f.method_1882().length(); i > 0; i--) f.method_25404(259, 0, 0);
        for (char c : text.toCharArray()) f.method_25400(c, 0);
        return f;
    }

    static void gizmo(boolean on) {
        // Toggle labels show the current state, so the button to press reads Off while the gizmo
        // is off; nothing is pressed when the state already matches, and the tick runs either way.
        if (BoosterEditorSession.isGizmoEnabled() != on) press(on ? "Gizmo: Off" : "Gizmo: On");
        tick();
    }

    static float f(JsonObject o, String k) {
        return o.get(k).getAsFloat();
    }

    @Test
    void editsEmittersAndSavesThemForTheParticles() throws Exception {
        open("ships/other");
        press("Add");
        press("Add");
        tick();
        // Add selects the new emitter, so after two adds the name field shows Emitter 2.
        assertEquals("Emitter 2", field("emitterNameField").method_1882());
        type("emitterNameField", "Left");
        gizmo(true);
        // With the click multiplier at 4, each nudge moves 0.2, so X+ once, Y- once and Z+ twice
        // give 0.2, -0.2 and 0.4 in the saved file; the X+ pressed after the gizmo is off leaves x
        // at 0.2.
        type("gizmoClickMultField", "4");
        press("X+");
        press("Y-");
        press("Z+");
        press("Z+");
        gizmo(false);
        press("X+");
        // Pressing Flames: On turns flames off and End Rod: Off turns the end rod on; the flames
        // alpha field then reports false from method_1885.
        press("Flames: On");
        press("End Rod: Off");
        assertFalse(field("flamesAlpha").method_1885());
        type("endRodAlpha", "0.5");
        type("endRodSpeed", "3");
        type("endRodAmount", "1");
        type("endRodLength", "2.5");
        type("endRodSize", "1.5");
        type("endRodLife", "4");
        type("globalSizeField", "2");
        // While Emitter Settings is on, the global size and end rod fields report false; turning
        // it off makes the end rod fields report true again.
        press("Emitter Settings: On");
        assertFalse(field("globalSizeField").method_1885());
        assertFalse(field("endRodAlpha").method_1885());
        press("Emitter Settings: Off");
        assertTrue(field("endRodAlpha").method_1885());
        // With two emitters, < goes to Emitter 1 and two > presses wrap back to it, so Delete
        // removes Emitter 1 and leaves Left.
        press("<");
        tick();
        assertEquals("Emitter 1", field("emitterNameField").method_1882());
        press(">");
        press(">");
        press("Delete");
        tick();
        assertEquals("Left", field("emitterNameField").method_1882());
        // Done both saves the model and hands control back to PARENT.
        press("Done");
        assertSame(PARENT, Game.mc.field_1755);

        assertEquals("Main", saved("jet").getAsJsonArray("boosters").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject m = saved("other");
        assertEquals(2f, f(m, "globalParticleSize"));
        assertEquals(1, m.getAsJsonArray("boosters").size());
        JsonObject b = m.getAsJsonArray("boosters").get(0).getAsJsonObject();
        assertEquals("Left", b.get("name").getAsString());
        assertEquals(0.2f, f(b, "x"), 1e-5);
        assertEquals(-0.2f, f(b, "y"), 1e-5);
        assertEquals(0.4f, f(b, "z"), 1e-5);
        assertFalse(b.getAsJsonObject("flames").get("enabled").getAsBoolean());
        assertTrue(b.getAsJsonObject("smoke").get("enabled").getAsBoolean());
        JsonObject e = b.getAsJsonObject("endRod");
        assertTrue(e.get("enabled").getAsBoolean());
        assertEquals(List.of(0.5f, 3f, 1f, 2.5f, 1.5f, 4f), List.of(f(e, "alpha"), f(e, "speedMult"),
                f(e, "amountMult"), f(e, "length"), f(e, "size"), f(e, "lifetimeMult")));

        // Selecting the saved model lets the particles use its emitters; frames repeat up to 60
        // times, 50 ms apart, until an end rod particle appears.
        cfg.elytra.selectedModel = "ships/other";
        Game.frame();
        for (int i = 0; i < 60 && Game.particles("end_rod") == 0; i++) {
            Thread.sleep(50);
            Game.frame();
        }
        class_703 p = Game.mc.field_1713.particles.stream().filter(q -> q.type.toString().equals("end_rod")).findFirst().orElseThrow();
        assertEquals(0.5f, p.alpha);
        assertEquals(2.7f, p.scale, 1e-4);
        // Flames were saved as disabled, so no flame particle is spawned.
        assertEquals(0, Game.particles("flame"));

        // Reopening fills the fields from the saved file, and the toggle labels still show the
        // saved states.
        open("ships/other");
        tick();
        assertEquals("Left", field("emitterNameField").method_1882());
        assertEquals("2", field("globalSizeField").method_1882());
        assertEquals("2.5", field("endRodLength").method_1882());
        btn("Flames: Off");
        btn("End Rod: On");
        type("emitterNameField", "Right");
        // Closing the screen without pressing Done still saves the typed name.
        Game.mc.method_1507(null);
        assertEquals("Right", saved("other").getAsJsonArray("boosters").get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Copies the x, y and z of every vertex drawn so far into plain arrays, so they can be
     * compared between frames.
     */
    static List<float[]> drawn() {
        return Game.allVertices().stream().map(v -> new float[]{v.x, v.y, v.z}).toList();
    }

    @Test
    void previewShowsModelAndWorkingEmittersInFrontOfTheCamera() throws Exception {
        // With the mod off and no gliding nothing is drawn, so the vertices seen after opening
        // come from the editor preview: four of them, about 6 units along -z.
        cfg.general.enabled = false;
        Game.player.setGliding(false);
        Game.frame();
        assertEquals(0, Game.allVertices().size());
        open("user/plane");
        Game.frame();
        List<float[]> base = drawn();
        assertEquals(4, base.size());
        for (float[] v : base) assertEquals(-6f, v[2], 1.5f);

        tick();
        // Particles appear only once an emitter exists, and each one stays within 1.5 of the
        // preview origin, which is 0.75 above the camera and 6 along +z.
        assertEquals(0, Game.particles("flame"));
        press("Add");
        tick();
        assertTrue(Game.particles("flame") > 0 && Game.particles("smoke") > 0);
        var cam = Game.mc.field_1773.method_19418().method_71156();
        for (class_703 p : Game.mc.field_1713.particles) {
            double d = Math.hypot(Math.hypot(p.x - cam.field_1352, p.y - cam.field_1351 - 0.75), p.z - cam.field_1350 - 6);
            assertTrue(d < 1.5, "particle " + d + " from the preview origin");
        }
        press("Flames: On");
        // Old particles are cleared, so the counts show only what the tick spawned after flames
        // went off.
        Game.mc.field_1713.particles.clear();
        tick();
        assertEquals(0, Game.particles("flame"));
        assertTrue(Game.particles("smoke") > 0);

        class_437 s = Game.mc.field_1755;
        // A drag of 20 by 5 from (400, 200) plays the rotate sound and turns the model, so the x
        // of vertex 1 changes.
        s.method_25402(new class_11909(400, 200, 0), false);
        s.method_25403(new class_11909(420, 205, 0), 20, 5);
        s.method_25406(new class_11909(420, 205, 0));
        assertTrue(Game.player.playedSounds.stream().anyMatch(x -> x.startsWith("jetely:ui.previewrotate")));
        Game.frame();
        assertNotEquals(base.get(1)[0], drawn().get(1)[0], 1e-3f);
        // Center undoes the rotation; a scroll of 1 then moves every vertex 0.4 further along -z
        // and leaves x as it is.
        press("Center");
        Game.frame();
        for (int i = 0; i < 4; i++) assertEquals(base.get(i)[0], drawn().get(i)[0], 1e-4f);
        s.method_25401(400, 200, 0, 1);
        Game.frame();
        for (int i = 0; i < 4; i++) {
            assertEquals(base.get(i)[0], drawn().get(i)[0], 1e-4f);
            assertEquals(base.get(i)[2] - 0.4f, drawn().get(i)[2], 1e-4f);
        }

        // Closing the editor stops the preview drawing.
        Game.mc.method_1507(null);
        Game.frame();
        assertEquals(0, Game.allVertices().size());
    }
}
