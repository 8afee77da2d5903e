// Stand-in for Minecraft's render tick counter: the host sets the frame's tick progress.
package net.minecraft;

public class class_9779 {
    private final float tickProgress;

    public class_9779(float tickProgress) { this.tickProgress = tickProgress; }

    public float method_60637(boolean ignoreFreeze) { return tickProgress; }
}
