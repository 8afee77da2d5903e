// Stand-in for Minecraft's render command queue: keeps what each renderer submitted.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    public final List<String> submitted = new ArrayList<>();

    public void submit(String what) { submitted.add(what); }
}
