/*
 * Opens the config screen through the mod's Mod Menu entrypoint, changes settings by clicking and
 * typing, and reads the saved jetely.json back with Gson. It checks that choices are kept per
 * model, that text the scale and offset fields cannot parse leaves the old value, and that Done
 * returns to the screen that was current before.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.util.AssetScanner;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    private Config cfg;
    private final class_437 parent = new class_437(class_2561.method_43470("Mods")) {};

    @BeforeEach
    void setUp() throws Exception {
        cfg = Game.reset();
    }

    /**
     * The parent is made current before the factory builds the screen, and the new screen is then
     * shown over it; Done must bring back that same parent.
     */
    private class_437 open() {
        Game.mc.method_1507(parent);
        class_437 s = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0)
                .getModConfigScreenFactory().create(parent);
        Game.mc.method_1507(s);
        return s;
    }

    /**
     * Clicks the widget's centre with a press and a release; a 200 by 20 widget at (10, 40) is hit
     * at (110, 50).
     */
    private static void click(class_437 s, class_339 w) {
        int x = w.method_46426() + w.method_25368() / 2, y = w.method_46427() + w.method_25364() / 2;
        s.method_25402(new class_11909(x, y, 0), false);
        s.method_25406(new class_11909(x, y, 0));
    }

    /**
     * Matches by label prefix, so a cycling button is found whatever value its label currently
     * shows.
     */
    private static class_4185 button(class_437 s, String label) {
        return s.method_25396().stream().filter(c -> c instanceof class_4185).map(c -> (class_4185) c)
                .filter(b -> b.method_25369().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static void type(class_437 s, String field, String text) throws Exception {
        Field f = s.getClass().getDeclaredField(field);
        f.setAccessible(true);
        class_342 t = (class_342) f.get(s);
        click(s, t);
        while (!t.method_1882().isEmpty()) assertTrue(t.method_25404(259, 0, 0));
        for (char ch : text.toCharArray()) t.method_25400(ch, 0);
    }

    private static Config saved() throws Exception {
        return new Gson().fromJson(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("jetely.json")), Config.class);
    }

    @Test
    void modMenuScreenSavesChoices() throws Exception {
        Field f = AssetScanner.class.getDeclaredField("BASES");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        class_437 s = open();
        assertTrue(AssetScanner.getModelBases().containsAll(List.of("ships/jet", "user/plane")));

        class_4185 model = button(s, "Model: ");
        assertEquals("Model: ships/jet", model.method_25369().getString());
        // Cycles the model button, at most 50 clicks, until it shows user/plane.
        for (int i = 0; i < 50 && !model.method_25369().getString().equals("Model: user/plane"); i++) click(s, model);
        assertEquals("Model: user/plane", model.method_25369().getString());
        class_4185 tnt = button(s, "Hide TNT Minecart: On");
        click(s, tnt);
        assertEquals("Hide TNT Minecart: Off", tnt.method_25369().getString());
        type(s, "scaleField", "3.5");
        click(s, button(s, "Done"));

        Config c = saved();
        assertEquals("user/plane", c.elytra.selectedModel);
        assertFalse(c.tnt.hideVanilla);
        // Settings are stored under the last part of the model path, so scale 3.5 goes to plane
        // and jet keeps 1.
        assertEquals(3.5f, c.elytra.perModel.get("plane").scale);
        assertEquals(1f, c.elytra.perModel.get("jet").scale);
        assertSame(parent, Game.mc.field_1755);
    }

    @Test
    void badNumberKeepsValue() throws Exception {
        Config.ModelSettings m = cfg.elytra.getPerModel("ships/jet");
        m.scale = 2f;
        m.offset[1] = 0.5f;
        class_437 s = open();
        // A comma decimal with a trailing letter and a blank both fail to parse, so the earlier
        // scale 2 and offset y 0.5 are saved.
        type(s, "scaleField", "1,5x");
        type(s, "offsetYField", " ");
        click(s, button(s, "Done"));

        // Read back under jet, although they were set through ships/jet.
        Config.ModelSettings j = saved().elytra.perModel.get("jet");
        assertEquals(2f, j.scale);
        assertArrayEquals(new float[]{0, 0.5f, 0}, j.offset);
    }
}
