// Stand-in for Minecraft's minecart renderer: submits the cart, TNT carts by that name.
package net.minecraft;

public class class_925 {
    public void render(class_10045 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        queue.submit(state instanceof class_10046 ? "tnt_minecart" : "minecart");
    }
}
