// Stand-in for Minecraft's draw context: keeps the strings drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) { texts.add(text); }
}
