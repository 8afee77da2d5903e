// Stand-in for Fabric Loader: the game directory is the working directory, its config/ the config
// directory; entry points and mixin configs come from every fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates one instance of each class the mods list under this entry point key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : modJsons()) {
            JsonObject eps = mod.getAsJsonObject("entrypoints");
            if (eps == null || !eps.has(key)) continue;
            for (JsonElement e : eps.getAsJsonArray(key)) {
                try {
                    // Entries are read as plain class names only; Fabric Loader also accepts
                    // objects with an adapter and a value, which fail here.
                    Class<?> c = Class.forName(e.getAsString());
                    out.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entry point " + e, ex);
                }
            }
        }
        return out;
    }

    /** The mixin config files the mods name. */
    public List<String> getMixinConfigs() {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : modJsons()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                // The environment of an object entry is ignored here, so its config applies on any
                // side, while Fabric Loader skips configs meant for the other side.
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    private static List<JsonObject> modJsons() {
        List<JsonObject> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return out;
    }
}
