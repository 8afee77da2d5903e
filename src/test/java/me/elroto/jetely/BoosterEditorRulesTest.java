/*
 * Checks the editing rules of the booster editor session: default emitter names, clamping of typed
 * numbers, wrap-around selection, when a text field commits, reading older booster file layouts
 * and leaving an unreadable file untouched. Most tests call the session directly, while the clamp
 * and focus tests go through the editor screen with the click, type and tick helpers shared from
 * BoosterEditorTest. Each test starts from Game.reset and ends with BoosterEditorTest.restore,
 * which closes the editor and rewrites the booster fixture, so edits never reach the next test.
 */
package me.elroto.jetely;

import static me.elroto.jetely.BoosterEditorTest.field;
import static me.elroto.jetely.BoosterEditorTest.press;
import static me.elroto.jetely.BoosterEditorTest.tick;
import static me.elroto.jetely.BoosterEditorTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.util.List;

import me.elroto.jetely.client.BoosterEditorSession;
import me.elroto.jetely.render.BoosterData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoosterEditorRulesTest {
    /**
     * Suffixes joined to the prefixes flames, smoke and endRod to form the screen's text field
     * names, in the same order as values() lists the settings.
     */
    static final List<String> FIELDS = List.of("Alpha", "Speed", "Amount", "Length", "Size", "Life");

    @BeforeEach
    void setUp() throws Exception {
        Game.reset();
    }

    @AfterEach
    void tearDown() throws Exception {
        BoosterEditorTest.restore();
    }

    static List<String> names() {
        return BoosterEditorSession.getWorkingModel().boosters.stream().map(b -> b.name).toList();
    }

    /**
     * Casts the multiplier fields to float so one list can be compared with the expected numbers;
     * 99 typed into every field gives [1, 24, 24, 20, 16, 24].
     */
    static List<Float> values(BoosterData.EmitterSettings s) {
        return List.of(s.alpha, (float) s.speedMult, (float) s.amountMult, s.length, s.size, (float) s.lifetimeMult);
    }

    @Test
    void defaultNamesTakeTheLowestFreeNumber() {
        BoosterEditorSession.open("rules/names");
        for (int i = 0; i < 3; i++) BoosterEditorSession.addAtCrosshair();
        assertEquals(List.of("Emitter 1", "Emitter 2", "Emitter 3"), names());
        // Adding leaves the newest emitter selected, so selectNext wraps to index 0 and the delete
        // removes Emitter 1; the next add reuses 1, the lowest free number, and appends it at the
        // end.
        BoosterEditorSession.selectNext();
        BoosterEditorSession.deleteSelected();
        BoosterEditorSession.addAtCrosshair();
        assertEquals(List.of("Emitter 2", "Emitter 3", "Emitter 1"), names());
        BoosterEditorSession.selectNext();
        // Names are trimmed before they are stored, a blank name is ignored so Emitter 3 keeps its
        // name, and a 70-character name is cut to 64.
        BoosterEditorSession.setSelectedName("  emitter 2x ");
        BoosterEditorSession.selectNext();
        BoosterEditorSession.setSelectedName(" ");
        assertEquals(List.of("emitter 2x", "Emitter 3", "Emitter 1"), names());
        BoosterEditorSession.setSelectedName("n".repeat(70));
        assertEquals(64, BoosterEditorSession.getSelectedName().length());
    }

    @Test
    void everyFieldClampsWhatIsTyped() throws Exception {
        BoosterEditorTest.open("rules/clamp");
        press("Add");
        press("End Rod: Off");
        BoosterEditorTest.gizmo(true);
        // Both passes type an out-of-range value into every field; pressing Center takes focus off
        // the last field so that it commits as well.
        for (String v : List.of("99", "-99")) {
            type("globalSizeField", v);
            type("gizmoClickMultField", v);
            for (String e : List.of("flames", "smoke", "endRod")) for (String f : FIELDS) type(e + f, v);
            press("Center");
            BoosterData.BoosterSpec b = BoosterEditorSession.getSelectedBooster();
            // Expected limits: alpha 0 to 1, speed, amount and life multipliers -24 to 24, length
            // 0.05 to 20 and size 0.05 to 16; the global size shares the size range, and the gizmo
            // click multiplier has a floor of 1 while 99 is kept.
            List<Float> want = v.equals("99") ? List.of(1f, 24f, 24f, 20f, 16f, 24f) : List.of(0f, -24f, -24f, 0.05f, 0.05f, -24f);
            for (BoosterData.EmitterSettings s : List.of(b.flames, b.smoke, b.endRod)) assertEquals(want, values(s));
            assertEquals(v.equals("99") ? 16f : 0.05f, BoosterEditorSession.getWorkingModel().globalParticleSize);
            assertEquals(v.equals("99") ? 99 : 1, BoosterEditorSession.getGizmoClickMultiplier());
        }
        // Text the fields do not accept, here 1.5 for a multiplier, a letter and an empty string,
        // leaves the stored value alone and puts that value back into the field.
        type("flamesSpeed", "1.5");
        type("flamesAlpha", "x");
        type("globalSizeField", "");
        press("Center");
        tick();
        assertEquals(-24, BoosterEditorSession.getSelectedBooster().flames.speedMult);
        assertEquals(0f, BoosterEditorSession.getSelectedBooster().flames.alpha);
        assertEquals("-24", field("flamesSpeed").method_1882());
        assertEquals("0.05", field("globalSizeField").method_1882());
    }

    @Test
    void selectionWrapsAndStaysInRangeOnDelete() {
        // With no emitters, moving and deleting the selection do nothing and leave nothing
        // selected.
        BoosterEditorSession.open("rules/select");
        BoosterEditorSession.selectNext();
        BoosterEditorSession.selectPrev();
        BoosterEditorSession.deleteSelected();
        assertFalse(BoosterEditorSession.hasSelection());
        for (int i = 0; i < 3; i++) BoosterEditorSession.addAtCrosshair();
        BoosterEditorSession.selectNext();
        assertEquals(0, BoosterEditorSession.getSelectedIndex());
        BoosterEditorSession.selectPrev();
        assertEquals(2, BoosterEditorSession.getSelectedIndex());
        // Deleting the last entry moves the selection to the new last one; deleting index 0 keeps
        // index 0, which then holds Emitter 2.
        BoosterEditorSession.deleteSelected();
        assertEquals("Emitter 2", BoosterEditorSession.getSelectedName());
        BoosterEditorSession.selectPrev();
        BoosterEditorSession.deleteSelected();
        assertEquals("Emitter 2", BoosterEditorSession.getSelectedName());
        BoosterEditorSession.deleteSelected();
        // Once the list is empty the index is -1, and moving or editing through the session
        // changes nothing.
        assertEquals(-1, BoosterEditorSession.getSelectedIndex());
        BoosterEditorSession.dragMoveSelected(0, 1f, 1);
        BoosterEditorSession.setFlamesAlpha(0.5f);
        assertEquals(0, BoosterEditorSession.getCount());
        // Opening a model that has saved emitters selects its first one, Main in the fixture.
        BoosterEditorSession.open("ships/jet");
        assertEquals("Main", BoosterEditorSession.getSelectedName());
    }

    @Test
    void aFieldCommitsWhenFocusLeavesIt() throws Exception {
        BoosterEditorTest.open("rules/focus");
        press("Add");
        press("Add");
        tick();
        // While the field keeps focus the typed text is shown but not stored; clicking the smoke
        // alpha field moves focus away and commits 0.25 to flames.
        type("flamesAlpha", "0.25");
        tick();
        assertEquals(1f, BoosterEditorSession.getSelectedBooster().flames.alpha);
        assertEquals("0.25", field("flamesAlpha").method_1882());
        // A lone minus sign stays as text while focused; once focus moves on it is rejected and
        // the field shows the stored alpha 1 again.
        type("smokeAlpha", "-");
        tick();
        assertEquals(0.25f, BoosterEditorSession.getSelectedBooster().flames.alpha);
        assertEquals("-", field("smokeAlpha").method_1882());
        type("flamesLength", "7");
        tick();
        assertEquals("1", field("smokeAlpha").method_1882());
        // Moving focus directly, without a click, also commits the length.
        Game.mc.field_1755.method_25395(field("smokeSize"));
        tick();
        assertEquals(7f, BoosterEditorSession.getSelectedBooster().flames.length);
        // Text typed for one emitter stays with it when another is picked.
        type("emitterNameField", "  Tail ");
        // The trimmed name typed for the second emitter is stored when < selects the first, and
        // the field then shows the first emitter's name.
        press("<");
        tick();
        assertEquals(List.of("Emitter 1", "Tail"), names());
        assertEquals("Emitter 1", field("emitterNameField").method_1882());
    }

    @Test
    void olderFileFormsReadBackAndSaveAsCurrentOnes() throws Exception {
        // The legacy entry is spliced into the fixture by dropping its closing brace, so the other
        // models stay in the file. It mixes older layouts: endRodEmitter and endRodEmitterSettings
        // objects, a bare boolean endRod, out-of-range numbers, unnamed entries and a bare number.
        String legacy = "\"models/legacy.obj\": {\"globalParticleSize\": -2, \"boosters\": ["
                + "{\"x\": 1, \"endRodEmitter\": {\"enabled\": true, \"alpha\": 0.5}},"
                + "{\"name\": \"Emitter 1\", \"endRodEmitterSettings\": {\"size\": 3}, \"endRod\": true,"
                + " \"flames\": {\"enabled\": false, \"alpha\": 7, \"speedMult\": 99}},"
                + "{\"endRod\": true}, {\"endRod\": false, \"endRodEmitter\": {\"enabled\": false}}, 7]}";
        BoosterEditorTest.boosters(Game.BOOSTERS.substring(0, Game.BOOSTERS.length() - 1) + ", " + legacy + "}");
        // The second round reads the file that the first round saved, so the current layout must
        // read back to the same model.
        for (int round = 0; round < 2; round++) {
            BoosterEditorSession.open("ships/legacy");
            var m = BoosterEditorSession.getWorkingModel();
            // The negative global size reads as 1 and the bare 7 is dropped; unnamed entries take
            // the lowest numbers still free besides the existing Emitter 1, the old end rod forms
            // set enabled, and flames alpha 7 clamps to 1 and speed 99 to 24.
            assertEquals(1f, m.globalParticleSize);
            assertEquals(List.of("Emitter 2", "Emitter 1", "Emitter 3", "Emitter 4"), names());
            assertEquals(List.of(true, true, true, false), m.boosters.stream().map(b -> b.endRod.enabled).toList());
            assertEquals(1f, m.boosters.get(0).x);
            assertEquals(0.5f, m.boosters.get(0).endRod.alpha);
            assertEquals(3f, m.boosters.get(1).endRod.size);
            assertTrue(m.boosters.get(0).flames.enabled);
            assertFalse(m.boosters.get(1).flames.enabled);
            assertEquals(1f, m.boosters.get(1).flames.alpha);
            assertEquals(24, m.boosters.get(1).flames.speedMult);
            BoosterEditorSession.closeAndSave();
            JsonArray saved = BoosterEditorTest.saved("legacy").getAsJsonArray("boosters");
            // Every saved emitter has exactly these keys, in this order, and none of the old ones.
            saved.forEach(b -> assertEquals(List.of("x", "y", "z", "name", "flames", "smoke", "endRod"),
                    List.copyOf(b.getAsJsonObject().keySet())));
            // Saving one model leaves another model in the same file as it was.
            assertEquals("Main", BoosterEditorTest.saved("jet").getAsJsonArray("boosters").get(0).getAsJsonObject().get("name").getAsString());
        }
        // The first form: each model a list of [x, y, z] points.
        BoosterEditorTest.boosters("{\"models/legacy.obj\": [[1, 2, 3], [4, 5]]}");
        BoosterEditorSession.open("ships/legacy");
        // The point with only two numbers is dropped, which leaves one emitter with z 3.
        assertEquals(List.of("Emitter 1"), names());
        assertEquals(3f, BoosterEditorSession.getWorkingModel().boosters.get(0).z);
    }

    @Test
    void aFileThatCannotBeReadIsNotOverwritten() throws Exception {
        // Cutting the last brace makes the fixture unreadable as JSON; the save after an edit must
        // leave that text on disk unchanged.
        String broken = Game.BOOSTERS.substring(0, Game.BOOSTERS.length() - 1);
        BoosterEditorTest.boosters(broken);
        BoosterEditorSession.open("rules/broken");
        BoosterEditorSession.addAtCrosshair();
        BoosterEditorSession.closeAndSave();
        assertEquals(broken, Files.readString(BoosterEditorTest.file()));
    }
}
