// Stand-in for Minecraft's text field: keeps text (up to its max length), focus, visibility and
// editable state; typed characters and backspace edit the end of the text while it is focused,
// visible and editable.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() { return text; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    public void method_1862(boolean visible) { this.field_22764 = visible; }

    public boolean method_1885() { return field_22764; }

    public void method_1888(boolean editable) { this.editable = editable; }

    private boolean accepting() { return method_1885() && method_25370() && editable; }

    public boolean method_25400(char chr, int modifiers) {
        if (!accepting()) return false;
        if (text.length() < maxLength) text += chr;
        return true;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!accepting()) return false;
        if (keyCode == 259 && !text.isEmpty()) text = text.substring(0, text.length() - 1);
        return keyCode == 259;
    }

    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22764) ctx.method_25303(null, text, method_46426(), method_46427(), 0xFFFFFFFF);
    }
}
