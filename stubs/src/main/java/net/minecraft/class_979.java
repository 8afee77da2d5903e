// Stand-in for Minecraft's elytra feature renderer: submits the elytra.
package net.minecraft;

public class class_979 {
    public void render(class_4587 matrices, class_11659 queue, int light, class_10034 state, float limbAngle, float limbDistance) {
        queue.submit("elytra");
    }
}
