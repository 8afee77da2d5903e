// Stand-in for Minecraft's render layer: a named layer over one texture.
package net.minecraft;

import java.util.Objects;

/**
 * Holds only a name and a texture, none of the game's draw state.
 */
public final class class_1921 {
    private final String name;
    private final class_2960 texture;

    class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public class_2960 texture() { return texture; }

    @Override public boolean equals(Object o) {
        return o instanceof class_1921 l && l.name.equals(name) && Objects.equals(l.texture, texture);
    }

    @Override public int hashCode() { return Objects.hash(name, texture); }

    @Override public String toString() { return name + "(" + texture + ")"; }
}
