/*
 * Loads, saves and copies per-model booster layouts kept in config/jetely_boosters.json under the
 * client's run directory. loadAny clears the given map and tries three readers in turn, and the
 * first one that yields entries wins. They are a field-by-field JsonParser walk of the current
 * format, a plain Gson map read, and an older shape where each model maps to a list of [x, y, z]
 * arrays. Each successful reader ends in normalizeStore, which creates missing emitters, clamps
 * values and assigns names. Names are mirrored into a caller-owned WeakHashMap keyed by spec,
 * which is updated whenever a name is set and read when a spec's own name is blank. saveV2 always
 * writes the current format, and every I/O failure is swallowed.
 */
package me.elroto.jetely.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.elroto.jetely.render.BoosterData;

import net.minecraft.class_310;

public final class BoosterEditorStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * These are the Gson types for the two map shapes: model key to full model data, and model key
     * to a list of float arrays.
     */
    private static final Type MAP_V2_TYPE = new TypeToken<Map<String, BoosterData.ModelBoosterData>>() {}.getType();
    private static final Type MAP_V1_TYPE = new TypeToken<Map<String, List<float[]>>>() {}.getType();

    private BoosterEditorStore() {}

    static Path file() {
        return class_310.method_1551().field_1697.toPath().resolve("config").resolve("jetely_boosters.json");
    }

    static void loadAny(Map<String, BoosterData.ModelBoosterData> store, WeakHashMap<BoosterData.BoosterSpec, String> names) {
        // The store is cleared first, so a missing, empty or unreadable file leaves it empty
        // instead of keeping old entries.
        store.clear();
        try {
            Path f = file();
            if (!Files.exists(f)) return;
            if (Files.size(f) <= 0) return;

            String json = Files.readString(f);
            if (json == null || json.isBlank()) return;

            // try strict-ish parse via JsonParser first
            try {
                JsonElement rootEl = JsonParser.parseString(json);
                // A root that is not an object, such as a bare array, skips this reader.
                if (rootEl != null && rootEl.isJsonObject()) {
                    JsonObject root = rootEl.getAsJsonObject();
                    for (var entry : root.entrySet()) {
                        String k = key(entry.getKey());
                        JsonElement v = entry.getValue();
                        // Models whose value is not an object, such as the older list-of-arrays
                        // form, are skipped here.
                        if (v == null || !v.isJsonObject()) continue;

                        JsonObject o = v.getAsJsonObject();
                        BoosterData.ModelBoosterData md = new BoosterData.ModelBoosterData();
                        // A missing or non-numeric globalParticleSize becomes 1.0, and
                        // normalizeStore clamps it later.
                        md.globalParticleSize = o.has("globalParticleSize") ? safeFloat(o.get("globalParticleSize"), 1.0f) : 1.0f;
                        md.boosters = new ArrayList<>();

                        if (o.has("boosters") && o.get("boosters").isJsonArray()) {
                            JsonArray arr = o.getAsJsonArray("boosters");
                            for (int i = 0; i < arr.size(); i++) {
                                JsonElement be = arr.get(i);
                                if (be == null || !be.isJsonObject()) continue;
                                JsonObject bo = be.getAsJsonObject();

                                // Missing coordinates default to 0, so a booster written as {}
                                // sits at the model origin.
                                float bx = safeFloat(bo.get("x"), 0f);
                                float by = safeFloat(bo.get("y"), 0f);
                                float bz = safeFloat(bo.get("z"), 0f);
                                BoosterData.BoosterSpec bs = new BoosterData.BoosterSpec(bx, by, bz);

                                String nm = bo.has("name") ? safeString(bo.get("name")) : null;
                                // Blank names are numbered by the boosters accepted so far, e.g.
                                // the third accepted booster becomes "Emitter 3". Skipped
                                // non-object entries use up no number.
                                if (nm == null || nm.isBlank()) nm = "Emitter " + (md.boosters.size() + 1);
                                bs.name = nm;
                                names.put(bs, nm);

                                // A missing flames or smoke block gets default settings, while a
                                // missing endRod block is created and then disabled.
                                if (bo.has("flames") && bo.get("flames").isJsonObject()) bs.flames = readEmitter(bo.getAsJsonObject("flames"));
                                else bs.flames = new BoosterData.EmitterSettings();

                                if (bo.has("smoke") && bo.get("smoke").isJsonObject()) bs.smoke = readEmitter(bo.getAsJsonObject("smoke"));
                                else bs.smoke = new BoosterData.EmitterSettings();

                                if (bo.has("endRod") && bo.get("endRod").isJsonObject()) bs.endRod = readEmitter(bo.getAsJsonObject("endRod"));
                                else {
                                    bs.endRod = new BoosterData.EmitterSettings();
                                    bs.endRod.enabled = false;
                                }

                                md.boosters.add(bs);
                            }
                        }

                        store.put(k, md);
                    }
                    // Re-clamps every value and fills any names still blank. A file whose models
                    // are all non-objects (the v1 arrays) goes on to the readers below.
                    normalizeStore(store, names);
                    // An object root with no keys also falls through, and the Gson readers then
                    // find an empty map and add nothing.
                    if (!store.isEmpty()) return;
                }
            } catch (Throwable ignored) {}

            // try v2 map
            try {
                // This is reached when the walk above threw or produced nothing. Gson fills
                // ModelBoosterData fields by name, and normalizeStore repairs what is missing.
                Map<String, BoosterData.ModelBoosterData> v2 = GSON.fromJson(json, MAP_V2_TYPE);
                if (v2 != null && !v2.isEmpty()) {
                    store.putAll(v2);
                    normalizeStore(store, names);
                    return;
                }
            } catch (Throwable ignored) {}

            // fallback v1 map
            try {
                // In the oldest shape, each key maps to float arrays whose first three values are
                // x, y, z. Null or shorter arrays are dropped.
                Map<String, List<float[]>> v1 = GSON.fromJson(json, MAP_V1_TYPE);
                if (v1 != null && !v1.isEmpty()) {
                    for (var e : v1.entrySet()) {
                        BoosterData.ModelBoosterData md = new BoosterData.ModelBoosterData();
                        md.globalParticleSize = 1.0f;
                        md.boosters = new ArrayList<>();
                        if (e.getValue() != null) {
                            for (float[] p : e.getValue()) {
                                if (p == null || p.length < 3) continue;
                                BoosterData.BoosterSpec bs = new BoosterData.BoosterSpec(p[0], p[1], p[2]);
                                // Old entries carry no emitter settings, so flames and smoke get
                                // defaults and endRod is disabled, the same as the current reader
                                // does for a missing endRod.
                                bs.flames = new BoosterData.EmitterSettings();
                                bs.smoke = new BoosterData.EmitterSettings();
                                bs.endRod = new BoosterData.EmitterSettings();
                                bs.endRod.enabled = false;
                                md.boosters.add(bs);

                                // The name uses the list size just after adding, so names run
                                // Emitter 1, Emitter 2 and so on over the kept arrays.
                                String nm = "Emitter " + md.boosters.size();
                                bs.name = nm;
                                names.put(bs, nm);
                            }
                        }
                        store.put(key(e.getKey()), md);
                    }
                    normalizeStore(store, names);
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    /**
     * Serializes the whole store into the current JSON shape and overwrites the file. Null model
     * entries and null boosters are left out, and any exception, e.g. an unwritable directory, is
     * dropped without a message.
     */
    static void saveV2(Map<String, BoosterData.ModelBoosterData> store, WeakHashMap<BoosterData.BoosterSpec, String> names) {
        try {
            Path f = file();
            // The config directory is created if absent, so the first save works when no file
            // exists yet.
            Files.createDirectories(f.getParent());

            JsonObject root = new JsonObject();
            for (var entry : store.entrySet()) {
                String k = key(entry.getKey());
                BoosterData.ModelBoosterData md = entry.getValue();
                if (md == null) continue;

                // Blank names are filled before writing, numbered by list index + 1, so every
                // saved booster carries a name that loads back unchanged.
                ensureNames(md, names);

                JsonObject mo = new JsonObject();
                mo.addProperty("globalParticleSize", md.globalParticleSize);

                JsonArray arr = new JsonArray();
                if (md.boosters != null) {
                    for (int i = 0; i < md.boosters.size(); i++) {
                        BoosterData.BoosterSpec b = md.boosters.get(i);
                        if (b == null) continue;
                        JsonObject bo = new JsonObject();
                        bo.addProperty("x", b.x);
                        bo.addProperty("y", b.y);
                        bo.addProperty("z", b.z);

                        String nm = b.name;
                        if (nm == null || nm.isBlank()) nm = names.get(b);
                        if (nm == null || nm.isBlank()) nm = "Emitter " + (i + 1);
                        b.name = nm;
                        names.put(b, nm);
                        bo.addProperty("name", nm);

                        // writeEmitter substitutes defaults for a null emitter, so every booster
                        // is written with all three blocks.
                        bo.add("flames", writeEmitter(b.flames));
                        bo.add("smoke", writeEmitter(b.smoke));
                        bo.add("endRod", writeEmitter(b.endRod));

                        arr.add(bo);
                    }
                }
                mo.add("boosters", arr);

                root.add(k, mo);
            }

            // The whole file is replaced by a single pretty-printed write.
            Files.writeString(f, GSON.toJson(root));
        } catch (Throwable ignored) {}
    }

    /**
     * Builds an independent copy of a model with new spec and emitter objects holding the same
     * values, so edits to the copy leave the original untouched. A null input gives an empty
     * default model. Each copy's name is the source's own name, else the names-map entry for the
     * source, else its position, and it is registered in the map under the new spec.
     */
    static BoosterData.ModelBoosterData deepCopyModel(BoosterData.ModelBoosterData in, WeakHashMap<BoosterData.BoosterSpec, String> names) {
        if (in == null) return new BoosterData.ModelBoosterData();
        BoosterData.ModelBoosterData out = new BoosterData.ModelBoosterData();
        out.globalParticleSize = in.globalParticleSize;
        out.boosters = new ArrayList<>();
        if (in.boosters != null) {
            for (int i = 0; i < in.boosters.size(); i++) {
                BoosterData.BoosterSpec b = in.boosters.get(i);
                if (b == null) continue;
                BoosterData.BoosterSpec nb = new BoosterData.BoosterSpec(b.x, b.y, b.z);
                nb.name = b.name == null ? "" : b.name;
                nb.flames = copyEmitter(b.flames);
                nb.smoke = copyEmitter(b.smoke);
                nb.endRod = copyEmitter(b.endRod);
                out.boosters.add(nb);

                String n = b.name;
                if (n == null || n.isBlank()) n = names.get(b);
                // Numbering follows the copies made, e.g. the second non-null source booster
                // becomes "Emitter 2" even when a null entry came before it.
                if (n == null || n.isBlank()) n = "Emitter " + out.boosters.size();
                nb.name = n;
                names.put(nb, n);
            }
        }
        return out;
    }

    /**
     * Copies field by field. A null source returns default settings rather than null, so copies
     * never hold null emitters.
     */
    static BoosterData.EmitterSettings copyEmitter(BoosterData.EmitterSettings s) {
        BoosterData.EmitterSettings o = new BoosterData.EmitterSettings();
        if (s == null) return o;
        o.enabled = s.enabled;
        o.alpha = s.alpha;
        o.speedMult = s.speedMult;
        o.amountMult = s.amountMult;
        o.length = s.length;
        o.size = s.size;
        o.lifetimeMult = s.lifetimeMult;
        return o;
    }

    /**
     * Repairs loaded data in place. Null booster lists become empty, missing emitters are created
     * with endRod disabled, emitter values are clamped, and each booster ends with a non-blank
     * name that is also stored in the names map.
     */
    static void normalizeStore(Map<String, BoosterData.ModelBoosterData> store, WeakHashMap<BoosterData.BoosterSpec, String> names) {
        for (var e : store.entrySet()) {
            if (e.getValue() == null) continue;
            if (e.getValue().boosters == null) e.getValue().boosters = new ArrayList<>();

            // Zero or negative sizes reset to 1.0 before clamping, so 0 becomes 1.0 rather than
            // the 0.05 floor, and 25 becomes 20.
            if (e.getValue().globalParticleSize <= 0f) e.getValue().globalParticleSize = 1.0f;
            e.getValue().globalParticleSize = clampF(e.getValue().globalParticleSize, 0.05f, 20.0f);

            for (BoosterData.BoosterSpec b : e.getValue().boosters) {
                if (b == null) continue;
                if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
                if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
                if (b.endRod == null) {
                    b.endRod = new BoosterData.EmitterSettings();
                    b.endRod.enabled = false;
                }

                normalizeEmitter(b.flames);
                normalizeEmitter(b.smoke);
                normalizeEmitter(b.endRod);

                if (b.name == null) b.name = "";
                String n = b.name;
                if (n.isBlank()) n = names.get(b);
                // Unlike the other name paths, this fallback is the bare "Emitter" with no index.
                if (n == null || n.isBlank()) n = "Emitter";
                b.name = n;
                names.put(b, n);
            }

            ensureNames(e.getValue(), names);
        }
    }

    /**
     * Clamps to the same ranges readEmitter uses: alpha 0–1, length and size 0.05–20, and the
     * three multipliers -24 to 24. The enabled flag is left as it is, and null is ignored.
     */
    private static void normalizeEmitter(BoosterData.EmitterSettings s) {
        if (s == null) return;
        s.alpha = clampF(s.alpha, 0f, 1f);
        s.length = clampF(s.length, 0.05f, 20.0f);
        s.size = clampF(s.size, 0.05f, 20.0f);
        s.speedMult = clampI(s.speedMult, -24, 24);
        s.amountMult = clampI(s.amountMult, -24, 24);
        s.lifetimeMult = clampI(s.lifetimeMult, -24, 24);
    }

    /**
     * Gives each non-null booster a non-blank name, taken from its own name, then the names map,
     * then "Emitter N". N is the list index + 1, and null entries still count toward it. The
     * result is recorded in the map.
     */
    static void ensureNames(BoosterData.ModelBoosterData md, WeakHashMap<BoosterData.BoosterSpec, String> names) {
        if (md == null || md.boosters == null) return;
        for (int i = 0; i < md.boosters.size(); i++) {
            BoosterData.BoosterSpec b = md.boosters.get(i);
            if (b == null) continue;
            String n = b.name;
            if (n == null || n.isBlank()) n = names.get(b);
            if (n == null || n.isBlank()) n = "Emitter " + (i + 1);
            b.name = n;
            names.put(b, n);
        }
    }

    static BoosterData.EmitterSettings readEmitter(JsonObject o) {
        BoosterData.EmitterSettings s = new BoosterData.EmitterSettings();
        if (o == null) return s;
        // An emitter is enabled only when the key is present and reads as true, so a missing key
        // disables it.
        s.enabled = o.has("enabled") && safeBool(o.get("enabled"));
        // Missing or bad values default to alpha 1.0, multipliers 0, and length and size 1.0, and
        // are then clamped, e.g. alpha 1.5 becomes 1.0 and speedMult 30 becomes 24.
        s.alpha = clampF(o.has("alpha") ? safeFloat(o.get("alpha"), 1.0f) : 1.0f, 0f, 1f);
        s.speedMult = clampI(o.has("speedMult") ? safeInt(o.get("speedMult"), 0) : 0, -24, 24);
        s.amountMult = clampI(o.has("amountMult") ? safeInt(o.get("amountMult"), 0) : 0, -24, 24);
        s.length = clampF(o.has("length") ? safeFloat(o.get("length"), 1.0f) : 1.0f, 0.05f, 20.0f);
        s.size = clampF(o.has("size") ? safeFloat(o.get("size"), 1.0f) : 1.0f, 0.05f, 20.0f);
        s.lifetimeMult = clampI(o.has("lifetimeMult") ? safeInt(o.get("lifetimeMult"), 0) : 0, -24, 24);
        return s;
    }

    static JsonObject writeEmitter(BoosterData.EmitterSettings s) {
        // Null settings are written as defaults, so the output always has all seven keys.
        if (s == null) s = new BoosterData.EmitterSettings();
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled);
        o.addProperty("alpha", s.alpha);
        o.addProperty("speedMult", s.speedMult);
        o.addProperty("amountMult", s.amountMult);
        o.addProperty("length", s.length);
        o.addProperty("size", s.size);
        o.addProperty("lifetimeMult", s.lifetimeMult);
        return o;
    }

    static String key(String b) { return b == null ? "" : b; }
    /**
     * A value below a returns a and a value above b returns b. NaN passes through unchanged
     * because both comparisons are false.
     */
    static float clampF(float v, float a, float b) { return v < a ? a : (v > b ? b : v); }
    static int clampI(int v, int a, int b) { return v < a ? a : (v > b ? b : v); }

    /**
     * Returns the fallback for missing, JSON-null or non-primitive elements and for any failed
     * conversion, e.g. a non-numeric string. A numeric string such as "2.5" is still converted.
     */
    static float safeFloat(JsonElement e, float fallback) {
        try {
            if (e == null || e.isJsonNull()) return fallback;
            if (!e.isJsonPrimitive()) return fallback;
            return e.getAsFloat();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Follows the same fallback rules as safeFloat, with an integer default.
     */
    static int safeInt(JsonElement e, int fallback) {
        try {
            if (e == null || e.isJsonNull()) return fallback;
            if (!e.isJsonPrimitive()) return fallback;
            return e.getAsInt();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Any missing, JSON-null, non-primitive or failing element reads as false.
     */
    static boolean safeBool(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return false;
            if (!e.isJsonPrimitive()) return false;
            return e.getAsBoolean();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null instead of a fallback, so callers treat null as absent. Numbers and booleans
     * come back as their text.
     */
    static String safeString(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return null;
            if (!e.isJsonPrimitive()) return null;
            return e.getAsString();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
