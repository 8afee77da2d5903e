// Stand-in for Minecraft's registry: entries by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    /**
     * Never frozen here, unlike the game's registries, which refuse late registration.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.entries.putIfAbsent(id, entry) != null) throw new IllegalStateException("Already registered: " + id);
        return entry;
    }

    public T method_10223(class_2960 id) { return entries.get(id); }
}
