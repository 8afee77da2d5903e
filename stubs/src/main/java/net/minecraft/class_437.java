// Stand-in for Minecraft's screen: children and drawables, focus that moves to the child a click
// lands on, and init with the window's size each time the screen is set.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    /**
     * A fresh renderer here, where the game takes the client's own on init.
     */
    protected class_327 field_22793 = new class_327();
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_339> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_364> T method_37063(T child) {
        // Only class_339 children get drawn here; the game draws any drawable child.
        if (child instanceof class_339 w) drawables.add(w);
        return method_25429(child);
    }

    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    public List<? extends class_364> method_25396() { return children; }

    public class_364 method_25399() { return focused; }

    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(click, doubled)) {
                // The game also starts dragging on a left-button hit; nothing tracks dragging
                // here.
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(class_11909 click) {
        return focused != null && focused.method_25406(click);
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 d : drawables) d.method_25394(ctx, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    public void method_25393() {}

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }

    public void method_25432() {}
}
