// Stand-in for Minecraft's camera: follows the focused entity's eyes and, in third person, backs
// off 4 blocks along its view (the stand-in world has no blocks, so nothing clips that).
package net.minecraft;

public class class_4184 {
    private class_243 field_18712 = new class_243(0, 0, 0);
    private class_1297 focusedEntity;
    private float yaw;
    private float pitch;

    public void update(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickProgress) {
        this.focusedEntity = focusedEntity;
        this.yaw = focusedEntity.method_36454();
        this.pitch = focusedEntity.method_36455();
        class_243 p = focusedEntity.method_30950(tickProgress);
        method_19327(p.field_1352, p.field_1351 + focusedEntity.method_5751(), p.field_1350);
        if (thirdPerson) {
            if (inverseView) {
                this.yaw += 180.0F;
                this.pitch = -this.pitch;
            }
            float back = clipToSpace(4.0F);
            class_243 f = forward();
            method_19327(field_18712.field_1352 - f.field_1352 * back, field_18712.field_1351 - f.field_1351 * back,
                    field_18712.field_1350 - f.field_1350 * back);
        }
    }

    private class_243 forward() {
        float y = (float) Math.toRadians(yaw);
        float p = (float) Math.toRadians(pitch);
        return new class_243(-class_3532.method_15374(y) * class_3532.method_15362(p), -class_3532.method_15374(p),
                class_3532.method_15362(y) * class_3532.method_15362(p));
    }

    /** The distance the camera may back off; nothing in the stand-in world is in the way. */
    private float clipToSpace(float desired) {
        return desired;
    }

    public void method_19327(double x, double y, double z) { this.field_18712 = new class_243(x, y, z); }

    public class_243 method_71156() { return field_18712; }

    public class_1297 method_19331() { return focusedEntity; }

    public float method_19330() { return yaw; }

    public float method_19329() { return pitch; }
}
