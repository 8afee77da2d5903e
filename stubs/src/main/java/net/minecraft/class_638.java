// Stand-in for Minecraft's client world: holds the entities the host adds; it has no blocks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public void addEntity(class_1297 entity) { entities.add(entity); }

    public Iterable<class_1297> method_18112() { return entities; }
}
