// Stand-in for Minecraft's billboard particle, the kind the particle manager spawns here.
package net.minecraft;

public class class_3940 extends class_703 {
    public class_3940(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        super(type, x, y, z, vx, vy, vz);
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }
}
