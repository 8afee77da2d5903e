// Stand-in for Minecraft's clickable widget: bounds, message, active/visible flags and focus; a
// left click inside an active, visible widget runs its click action.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x, y;
    private final int width, height;
    private class_2561 message;
    private boolean focused;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }

    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }

    /**
     * Tooltips are dropped here; the game shows them on hover.
     */
    public void method_47400(class_7919 tooltip) {}

    @Override public boolean method_25405(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        // No click sound plays here, unlike the game's widgets.
        onClick(click);
        return true;
    }

    protected void onClick(class_11909 click) {}

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Only the message text is recorded; the game draws the widget itself.
        if (field_22764) ctx.method_25303(null, message.getString(), x, y, 0xFFFFFFFF);
    }
}
