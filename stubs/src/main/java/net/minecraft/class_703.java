// Stand-in for Minecraft's particle: keeps its type, position, velocity, alpha, scale and max age.
package net.minecraft;

public class class_703 {
    public final class_2394 type;
    public final double x, y, z, velocityX, velocityY, velocityZ;
    public float alpha = 1.0F;
    public float scale = 1.0F;
    /**
     * Fixed at 20, while Minecraft's particle sets a random max age in its constructor.
     */
    protected int maxAge = 20;

    protected class_703(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = vx;
        this.velocityY = vy;
        this.velocityZ = vz;
    }

    public class_703 method_3087(float scale) {
        this.scale *= scale;
        return this;
    }

    public int method_3082() { return maxAge; }

    public void method_3077(int maxAge) { this.maxAge = maxAge; }
}
