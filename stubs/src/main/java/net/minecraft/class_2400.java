// Stand-in for Minecraft's simple particle type, named for reading a run.
package net.minecraft;

public class class_2400 implements class_2394 {
    private final String name;

    public class_2400(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
