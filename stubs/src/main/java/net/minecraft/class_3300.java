// Stand-in for Minecraft's resource manager: the loose resource packs under resourcepacks/<pack>/
// of the game directory, then the mods' own assets on the class path.
package net.minecraft;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_3300 {
    private final Path packsDir;

    public class_3300(Path gameDir) { this.packsDir = gameDir.resolve("resourcepacks"); }

    private List<Path> assetRoots() {
        List<Path> roots = new ArrayList<>();
        if (!Files.isDirectory(packsDir)) return roots;
        try (Stream<Path> packs = Files.list(packsDir)) {
            // Sorting by folder name makes the first such pack holding a file win, while the game
            // ranks packs by the enabled pack list; a zipped pack yields no folder, so nothing is
            // read from it.
            packs.sorted().forEach(p -> roots.add(p.resolve("assets")));
        } catch (IOException ignored) {}
        return roots;
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        for (Path root : assetRoots()) {
            Path f = root.resolve(id.method_12836()).resolve(id.method_12832());
            if (Files.isRegularFile(f)) return Optional.of(resource(f));
        }
        URL url = ClassLoader.getSystemResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }

    /** Every pack file under assets/<namespace>/<startingPath>/ whose identifier passes the filter. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        // Only pack folders are walked: class-path assets, which method_14486 falls back to, never
        // appear in this map.
        for (Path root : assetRoots()) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(f -> {
                    Path rel = root.relativize(f);
                    if (rel.getNameCount() < 2) return;
                    String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                    if (!path.startsWith(startingPath + "/")) return;
                    class_2960 id;
                    try {
                        id = class_2960.method_60655(rel.getName(0).toString(), path);
                    } catch (IllegalArgumentException invalid) {
                        return;
                    }
                    if (filter.test(id)) found.putIfAbsent(id, resource(f));
                });
            } catch (IOException ignored) {}
        }
        return found;
    }

    private static class_3298 resource(Path f) {
        try {
            return new class_3298(f.toUri().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
