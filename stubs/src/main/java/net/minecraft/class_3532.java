// Stand-in for Minecraft's math helper.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * Exact sine and cosine; the game's lookup table can differ slightly.
     */
    public static float method_15374(float rad) { return (float) Math.sin(rad); }

    public static float method_15362(float rad) { return (float) Math.cos(rad); }

    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    /** Wraps degrees into [-180, 180). */
    public static float method_15393(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
