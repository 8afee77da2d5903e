// Stand-in for Minecraft's living entity: whether it glides with an elytra.
package net.minecraft;

public class class_1309 extends class_1297 {
    private boolean gliding;

    public boolean method_6128() { return gliding; }

    public void setGliding(boolean gliding) { this.gliding = gliding; }
}
