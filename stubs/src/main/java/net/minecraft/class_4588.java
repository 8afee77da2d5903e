// Stand-in for Minecraft's vertex consumer; each vertex is kept with its transformed position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_4588 {
    public static final class Vertex {
        public float x, y, z, u, v;
        public int light;
    }

    public final List<Vertex> vertices = new ArrayList<>();
    private Vertex last;

    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f p = entry.method_23761().transformPosition(x, y, z, new Vector3f());
        last = new Vertex();
        last.x = p.x;
        last.y = p.y;
        last.z = p.z;
        vertices.add(last);
        return this;
    }

    /**
     * Colour is ignored here, as are overlay and normal below, while Minecraft's vertex consumer
     * writes each into the vertex.
     */
    public class_4588 method_22915(float r, float g, float b, float a) { return this; }

    public class_4588 method_22913(float u, float v) {
        last.u = u;
        last.v = v;
        return this;
    }

    public class_4588 method_22922(int overlay) { return this; }

    public class_4588 method_60803(int light) {
        last.light = light;
        return this;
    }

    public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }
}
