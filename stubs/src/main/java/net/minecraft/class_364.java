// Stand-in for Minecraft's GUI element: mouse input and focus, ignored by default.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }

    default boolean method_25406(class_11909 click) { return false; }

    default boolean method_25403(class_11909 click, double deltaX, double deltaY) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    default boolean method_25405(double mouseX, double mouseY) { return false; }

    /**
     * Defaults here, where the game makes implementers define focus.
     */
    default void method_25365(boolean focused) {}

    default boolean method_25370() { return false; }
}
