// Stand-in for Minecraft's text: literal strings only.
package net.minecraft;

/**
 * Only a plain string here, with no style or siblings.
 */
public final class class_2561 {
    private final String string;

    private class_2561(String string) { this.string = string; }

    public static class_2561 method_43470(String string) { return new class_2561(string); }

    public String getString() { return string; }

    @Override public String toString() { return string; }
}
