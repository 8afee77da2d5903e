// Stand-in for Minecraft's particle manager: keeps every particle spawned.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();

    public class_703 method_3056(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        class_703 p = new class_3940(type, x, y, z, vx, vy, vz);
        particles.add(p);
        return p;
    }
}
