// Stand-in for Minecraft's game options: only the camera perspective.
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.FIRST_PERSON;

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
}
