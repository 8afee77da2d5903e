// Stand-in for Minecraft's vertex consumer provider; the immediate one keeps the vertices each
// render layer received and counts those flushed by a draw.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 method_73477(class_1921 layer);

    class class_4598 implements class_4597 {
        public final Map<class_1921, class_4588> buffers = new LinkedHashMap<>();
        public int drawn;

        @Override
        public class_4588 method_73477(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_4588());
        }

        public void method_22993() {
            drawn = buffers.values().stream().mapToInt(b -> b.vertices.size()).sum();
        }
    }
}
