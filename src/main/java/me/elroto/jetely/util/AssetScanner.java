/*
 * Builds a sorted, de-duplicated list of model base names from two sources. One is .obj resources
 * under models/custom in the jetely_models and jetely namespaces; the other is .obj files anywhere
 * below the config folder's jetely_models/models directory. rescan replaces the shared list while
 * holding its lock, and getModelBases returns an unmodifiable copy, so readers never see a
 * half-filled list. The same directory resolves a base name back to a user .obj or .png path.
 * initFirstScan runs rescan once, then writes a marker file so later calls skip it.
 */
package me.elroto.jetely.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class AssetScanner {
    private AssetScanner() {}

    private static final String[] NAMESPACES = new String[]{"jetely_models", "jetely"};

    private static final List<String> BASES = new ArrayList<>();
    private static Path userModelsDir;

    public static void init() {
        ensureUserModelsDir();
    }

    /**
     * Performs a first-run automatic scan if the marker file isn't present yet.
     */
    public static void initFirstScan(class_3300 rm) {
        ensureUserModelsDir();
        // The marker is written only after rescan. If writing it fails, the scan runs again on the
        // next call.
        Path marker = FabricLoader.getInstance().getConfigDir().resolve("jetely_models").resolve(".first_scan");
        if (!Files.exists(marker)) {
            rescan(rm);
            try {
                Files.createDirectories(marker.getParent());
                Files.createFile(marker);
            } catch (Exception ignored) {}
        }
    }

    public static void ensureUserModelsDir() {
        // The path is computed once and cached, but the directory is recreated on every call, so a
        // deleted folder comes back.
        if (userModelsDir == null) {
            userModelsDir = FabricLoader.getInstance().getConfigDir().resolve("jetely_models").resolve("models");
        }
        try {
            Files.createDirectories(userModelsDir);
        } catch (Exception ignored) {}
    }

    public static void rescan(class_3300 rm) {
        Set<String> names = new HashSet<>();

        // A failure while listing resources is swallowed. Names found before it are kept, and the
        // user folder is still scanned.
        try {
            for (String namespace : NAMESPACES) {
                Map<class_2960, class_3298> found = rm.method_14488(
                        "models/custom",
                        p -> p.method_12836().equals(namespace)
                            && p.method_12832().endsWith(".obj")
                );
                for (class_2960 id : found.keySet()) {
                    String p = id.method_12832();
                    // Strips the prefix and the four-character extension, e.g.
                    // models/custom/ships/boat.obj becomes ships/boat. Both namespaces feed one
                    // set, so a base present in both is listed once.
                    String base = p.substring("models/custom/".length(), p.length() - 4);
                    names.add(base);
                }
            }
        } catch (Exception ignored) {}

        ensureUserModelsDir();
        try (Stream<Path> stream = Files.walk(userModelsDir)) {
            // The file filter and the suffix strip ignore case, so "Boat.OBJ" is listed as "Boat".
            stream.filter(path -> path.toString().toLowerCase(Locale.ROOT).endsWith(".obj"))
                  .forEach(path -> {
                      // Backslashes become slashes so the names have the same form on every
                      // platform and match what resolveUserObj expects.
                      String rel = userModelsDir.relativize(path).toString().replace('\\', '/');
                      if (rel.toLowerCase(Locale.ROOT).endsWith(".obj")) rel = rel.substring(0, rel.length() - 4);
                      names.add(rel);
                  });
        } catch (Exception ignored) {}

        synchronized (BASES) {
            BASES.clear();
            BASES.addAll(names);
            Collections.sort(BASES);
        }
    }

    public static void rescanWith(class_3300 rm) {
        rescan(rm);
    }

    public static List<String> getModelBases() {
        synchronized (BASES) {
            return List.copyOf(BASES);
        }
    }

    public static Path getUserModelsDir() {
        ensureUserModelsDir();
        return userModelsDir;
    }

    public static Path resolveUserObj(String base) {
        ensureUserModelsDir();
        // Returns null for a null or blank base, or when neither the .obj nor the .OBJ file
        // exists.
        if (base == null || base.isBlank()) return null;
        String b = base.replace('\\', '/');
        Path p = userModelsDir.resolve(b + ".obj");
        if (!Files.exists(p)) p = userModelsDir.resolve(b + ".OBJ");
        return Files.exists(p) ? p : null;
    }

    public static Path resolveUserTexture(String base, boolean emissive) {
        return resolveUserTexture(base, emissive ? "_e" : "");
    }

    /**
     * A null suffix counts as empty. For example, base ships/boat with emissive true looks for
     * ships/boat_e.png and returns null if it is absent.
     */
    public static Path resolveUserTexture(String base, String suffix) {
        ensureUserModelsDir();
        if (base == null || base.isBlank()) return null;
        String b = base.replace('\\', '/');

        String suf = suffix == null ? "" : suffix;
        Path p = userModelsDir.resolve(b + suf + ".png");
        return Files.exists(p) ? p : null;
    }
}
