/*
 * Checks how Config loads and saves jetely.json: settings saved in one JVM must appear in the
 * next, missing, null or truncated parts fall back to defaults, and different spellings of one
 * model path share one per-model entry. Each test ends by restoring a fresh config.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.nio.file.Path;

import me.elroto.jetely.config.Config;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    private static final Gson GSON = new Gson();

    @AfterEach
    void restore() throws Exception {
        Game.freshConfig();
    }

    /**
     * Writes the file, then clears the cached static instance so that Config.get reads the file
     * again instead of returning the earlier object.
     */
    private static Config load(String json) throws Exception {
        Game.write(FabricLoader.getInstance().getConfigDir().resolve("jetely.json"), json);
        Field f = Config.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Config.get();
    }

    @Test
    void savedSettingsReachNextStart(@TempDir Path dir) throws Exception {
        // The first child run gets probe.save=true and the second runs without it, so the expected
        // line must come from what the first one wrote.
        Game.child(dir, Probe.class, "-Dprobe.save=true");
        assertTrue(Game.child(dir, Probe.class)
                .contains("applied=0 enabled=false model=ships/jet scale=2.5 hideVanilla=false"));
    }

    @Test
    void missingOrBrokenPartsGiveDefaults() throws Exception {
        String defaults = GSON.toJson(new Config());
        assertEquals(defaults, GSON.toJson(Game.freshConfig()));
        // A truncated file gives all the defaults, not a partial read.
        assertEquals(defaults, GSON.toJson(load("{\"general\":{\"enabled\":false")));

        // The one-element offset is padded with zeros, a null rotation becomes zeros, and the null
        // entry and null sections still yield default values.
        Config c = load("{\"tnt\":null,\"elytra\":{\"perModel\":{\"jet\":{\"offset\":[1],\"rotation\":null},\"x\":null}}}");
        assertArrayEquals(new float[]{1, 0, 0}, c.elytra.getPerModel("ships/jet").offset);
        assertArrayEquals(new float[3], c.elytra.getPerModel("jet").rotation);
        assertEquals(1f, c.elytra.getPerModel("jet").scale);
        assertNotNull(c.elytra.getPerModel("x"));
        Config d = new Config();
        assertEquals(GSON.toJson(d.general), GSON.toJson(c.general));
        assertEquals(GSON.toJson(d.tnt), GSON.toJson(c.tnt));
        assertEquals(GSON.toJson(d.perf), GSON.toJson(c.perf));
        assertEquals("", c.elytra.selectedModel);

        assertNotNull(load("{\"elytra\":{\"perModel\":null}}").elytra.getPerModel("jet"));
    }

    @Test
    void oneEntryPerModel() {
        Config.Elytra e = new Config().elytra;
        Config.ModelSettings m = e.getPerModel("ships/jet");
        assertNotNull(m);
        assertSame(m, e.getPerModel("jet"));
        // The full path, the short name and a jetely: resource location of the .obj all reach the
        // same entry.
        assertSame(m, e.getPerModel("jetely:models/custom/ships/jet.obj"));
        assertEquals(1, e.perModel.size());
        // A null map is replaced on the next lookup.
        e.perModel = null;
        assertNotNull(e.getPerModel("jet"));
    }
}
