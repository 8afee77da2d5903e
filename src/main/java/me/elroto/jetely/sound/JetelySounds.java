/*
 * Registers one event under the jetely namespace through class_2378.method_10230 and keeps the
 * returned value. init must run first, because UI_PREVIEW_ROTATE stays null until then.
 */
package me.elroto.jetely.sound;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class JetelySounds {
    public static class_3414 UI_PREVIEW_ROTATE;

    private JetelySounds() {}

    public static void init() {
        UI_PREVIEW_ROTATE = register("ui.previewrotate");
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("jetely", path);
        class_3414 event = class_3414.method_47908(id);
        return class_2378.method_10230(class_7923.field_41172, id, event);
    }
}
