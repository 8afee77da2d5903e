// Stand-in for Minecraft's entity: position (with the previous tick's for interpolation),
// rotation, velocity, and the sounds it was asked to play.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1297 {
    public double field_6014, field_6036, field_5969;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = new class_243(0, 0, 0);
    public final List<String> playedSounds = new ArrayList<>();

    /** Sets the position now and on the previous tick. */
    public void method_5814(double x, double y, double z) {
        // Unlike the game, this also overwrites the previous-tick fields, so method_30950 returns
        // this point for any tickDelta.
        this.field_6014 = this.x = x;
        this.field_6036 = this.y = y;
        this.field_5969 = this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta,
                field_5969 + (z - field_5969) * tickDelta);
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    /**
     * Fixed here; the game's eye height follows pose and size.
     */
    public float method_5751() { return 1.62F; }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        playedSounds.add(sound + " volume=" + volume + " pitch=" + pitch);
    }
}
