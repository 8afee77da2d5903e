package me.elroto.jetely.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.elroto.jetely.client.BoosterEditorSession;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Mod settings, stored as config/jetely.json. One instance is loaded on first use and shared; the
 * field initializers below are the defaults for anything the file does not set.
 */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Config instance;

    public General general = new General();
    public Elytra elytra = new Elytra();
    public Tnt tnt = new Tnt();
    public Perf perf = new Perf();

    /**
     * Fields are read by name through reflection in AfterburnerRenderer, so they must stay
     * primitive booleans declared in this class.
     */
    public static class General {
        public boolean enabled = true;
        public boolean useChaseCamera = true;
        public boolean particlesEnabled = true;

        // Particle kinds for the player's own boosters.
        public boolean particlesRedFire = true;
        public boolean particlesBlueFire = true;
        public boolean particlesAirTrails = true;
        public boolean particlesSmoke = true;

        // Other entities' boosters emit nothing unless particlesApplyToOthers is set.
        public boolean particlesApplyToOthers = false;
        public boolean particlesRedFireOthers = true;
        public boolean particlesBlueFireOthers = true;
        public boolean particlesAirTrailsOthers = true;
        public boolean particlesSmokeOthers = true;
    }

    public static class Elytra {
        public String selectedModel = "";
        public boolean hidePlayerModelWhileFlying = true;
        /**
         * Keyed by BoosterEditorSession.canonicalKey, the same key the booster store uses.
         */
        public Map<String, ModelSettings> perModel = new HashMap<>();

        /**
         * Never null. Raw paths such as "ships/jet" and the bare key "jet" reach the same entry,
         * which is created with defaults on first use.
         */
        public ModelSettings getPerModel(String model) {
            if (perModel == null) perModel = new HashMap<>();
            // computeIfAbsent also replaces an entry that was null in the file.
            return perModel.computeIfAbsent(BoosterEditorSession.canonicalKey(model), k -> new ModelSettings());
        }
    }

    public static class Tnt {
        public boolean hideVanilla = true;
    }

    public static class Perf {
        public boolean preferBackfaceCulling = false;
        public boolean allowNoCullFallback = true;
    }

    /**
     * Placement of one model. Callers index offset[0..2] and rotation[1] directly, so both arrays
     * always hold three values after loading.
     */
    public static class ModelSettings {
        public float scale = 1f;
        public float[] offset = new float[3];
        public float[] rotation = new float[3];
        public float cameraDistance = 0f;
        public float cameraHeight = 0f;

        public ModelSettings() {}
    }

    public static synchronized Config get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("jetely.json");
    }

    private static Config load() {
        Config cfg = null;
        // A missing file, an unreadable file or bad JSON all leave cfg null and give the defaults.
        try {
            Path p = file();
            if (Files.exists(p)) {
                try (Reader r = Files.newBufferedReader(p)) {
                    cfg = GSON.fromJson(r, Config.class);
                }
            }
        } catch (Throwable ignored) {}

        if (cfg == null) cfg = new Config();
        cfg.fillMissing();
        return cfg;
    }

    /**
     * Replaces sections that were null in the file, and pads every model's offset and rotation to
     * three values (missing values become 0).
     */
    private void fillMissing() {
        if (general == null) general = new General();
        if (elytra == null) elytra = new Elytra();
        if (tnt == null) tnt = new Tnt();
        if (perf == null) perf = new Perf();

        if (elytra.perModel == null) elytra.perModel = new HashMap<>();
        for (ModelSettings s : elytra.perModel.values()) {
            if (s == null) continue;
            s.offset = pad3(s.offset);
            s.rotation = pad3(s.rotation);
        }
    }

    private static float[] pad3(float[] a) {
        if (a == null) return new float[3];
        return a.length < 3 ? Arrays.copyOf(a, 3) : a;
    }

    public void save() {
        // Write errors are ignored; the settings in memory stay as they are.
        try {
            Path p = file();
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(this));
        } catch (Throwable ignored) {}
    }
}
