// Stand-in for Minecraft's texture backed by an image in memory.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> name;
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    public class_1011 method_4525() { return image; }

    @Override public String toString() { return name.get(); }
}
