// Stand-in for Minecraft's held-item feature renderer: submits the held items.
package net.minecraft;

public class class_989 {
    public void render(class_4587 matrices, class_11659 queue, int light, class_10426 state, float limbAngle, float limbDistance) {
        queue.submit("held_item");
    }
}
