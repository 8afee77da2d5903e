// Stand-in for Minecraft's armour feature renderer: submits the armour.
package net.minecraft;

public class class_970 {
    public void render(class_4587 matrices, class_11659 queue, int light, class_10034 state, float limbAngle, float limbDistance) {
        queue.submit("armor");
    }
}
