/*
 * Tests ObjLoader and ObjRenderer on OBJ text written under config/jetely_models/models in the
 * working directory, plus the ships/jet and user/plane fixtures from Game.start. Loading turns
 * faces into a flat mesh: one entry per distinct position/uv/normal corner in positions, uvs and
 * normals, triangles as indices into them, V flipped and missing parts filled. Drawing is checked
 * as render layer, texture id and vertex count.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import me.elroto.jetely.model.ObjLoader;
import me.elroto.jetely.model.ObjMesh;
import me.elroto.jetely.render.ObjRenderer;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ObjLoaderTest {
    @BeforeEach
    void setUp() throws Exception {
        // reset starts the shared client if needed, which writes the ships/jet and user/plane
        // fixtures the drawing tests use.
        Game.reset();
    }

    private static ObjMesh obj(String base, String text) throws Exception {
        Game.write(Path.of("config/jetely_models/models/" + base + ".obj"), text);
        return ObjLoader.load(base);
    }

    private static List<String> draw(String base) {
        class_4597.class_4598 buf = Game.mc.method_22940().method_23000();
        buf.buffers.clear();
        // Buffers are cleared first so only this draw is counted; each result entry reads as
        // layer(texture) followed by its vertex count.
        ObjRenderer.render(ObjLoader.load(base), ObjLoader.getTexture(base), new class_4587(), buf,
                15728880, 1f, 0, 0, 0, 0, 0, 0);
        return buf.buffers.entrySet().stream().map(e -> e.getKey() + " " + e.getValue().vertices.size()).toList();
    }

    @Test
    void loadsAndDrawsResourceAndUserModels() {
        // A resource-pack model draws with its pack path jetely:models/custom/..., while a user
        // model gets the dynamic id jetely:dynamic/<base>.png, which must then be found through
        // method_4619.
        assertEquals(List.of("entity_cutout_no_cull(jetely:models/custom/ships/jet.png) 8",
                "eyes(jetely:models/custom/ships/jet_e.png) 8"), draw("ships/jet"));
        assertEquals(List.of("entity_cutout_no_cull(jetely:dynamic/user/plane.png) 4"), draw("user/plane"));
        assertNotNull(Game.mc.method_1531().method_4619(class_2960.method_60655("jetely", "dynamic/user/plane.png")));
    }

    @Test
    void userEmissiveIsRegisteredAndDrawn() throws Exception {
        // A user model with a _e texture beside it also gets an eyes layer, with that texture
        // under its own dynamic id.
        Game.png(Path.of("config/jetely_models/models/objtest/glow.png"));
        Game.png(Path.of("config/jetely_models/models/objtest/glow_e.png"));
        obj("objtest/glow", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        assertEquals(List.of("entity_cutout_no_cull(jetely:dynamic/objtest/glow.png) 4",
                "eyes(jetely:dynamic/objtest/glow_e.png) 4"), draw("objtest/glow"));
        assertNotNull(Game.mc.method_1531().method_4619(class_2960.method_60655("jetely", "dynamic/objtest/glow_e.png")));
    }

    @Test
    void faceFormsFlipVAndFillMissingParts() throws Exception {
        // Five faces in four forms: plain v, v/vt, v//vn, v/vt/vn, then the fourth face with its
        // corners reordered. The first four give new entries 0-2, 3-5, 6-8 and 9-11, but the last
        // repeats the fourth face's triples, so it reuses 11, 9, 10, and positions hold four
        // copies of the triangle.
        ObjMesh m = obj("objtest/forms", "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0.25 0.75\nvt 0.5 0.125\nvt 1 1\nvn 0 0 1\n"
                + "f 1 2 3\nf 1/1 2/2 3/3\nf 1//1 2//1 3//1\nf 1/1/1 2/2/1 3/3/1\nf 3/3/1 1/1/1 2/2/1\n");
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 9, 10}, m.indices);
        float[] tri = {0, 0, 0, 1, 0, 0, 0, 1, 0};
        float[] pos = new float[36];
        for (int i = 0; i < 4; i++) System.arraycopy(tri, 0, pos, i * 9, 9);
        assertArrayEquals(pos, m.positions);
        // V is flipped as 1 - v: vt 0.25 0.75 becomes (0.25, 0.25), 0.5 0.125 becomes (0.5,
        // 0.875), 1 1 becomes (1, 0); corners without vt get (0, 0).
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 0.25f, 0.25f, 0.5f, 0.875f, 1, 0,
                0, 0, 0, 0, 0, 0, 0.25f, 0.25f, 0.5f, 0.875f, 1, 0}, m.uvs);
        // Corners without vn get the fixed up vector (0, 1, 0), not one worked out from the
        // triangle, which here would point along z like the given vn.
        float[] up = {0, 1, 0, 0, 1, 0, 0, 1, 0}, z = {0, 0, 1, 0, 0, 1, 0, 0, 1};
        float[] nrm = new float[36];
        System.arraycopy(up, 0, nrm, 0, 9);
        System.arraycopy(up, 0, nrm, 9, 9);
        System.arraycopy(z, 0, nrm, 18, 9);
        System.arraycopy(z, 0, nrm, 27, 9);
        assertArrayEquals(nrm, m.normals);
    }

    @Test
    void negativeIndicesAndPolygonFan() throws Exception {
        // The pentagon fans from its first corner into three triangles. Negative indices count
        // back from what is defined so far: with eight v, -3, -2 and -1 are 6, 7 and 8, and vt -1
        // is vt 1; the last face names the same triples 6/1 7/1 8/1, so it reuses entries 5-7.
        ObjMesh m = obj("objtest/fan", "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 2 0\nf 1 2 3 4 5\n"
                + "v 5 5 5\nv 6 6 6\nv 7 7 7\nvt 0.5 0.25\nf -3/-1 -2/-1 -1/-1\nf 6/1 -2/1 8/-1\n");
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3, 0, 3, 4, 5, 6, 7, 5, 6, 7}, m.indices);
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 2, 0, 5, 5, 5, 6, 6, 6, 7, 7, 7},
                m.positions);
        // Only the five pentagon corners lack vt and get (0, 0); vt 0.5 0.25 flips to (0.5, 0.75).
        // No face has vn, so normals stays null instead of being filled.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.5f, 0.75f, 0.5f, 0.75f, 0.5f, 0.75f}, m.uvs);
        assertNull(m.normals);
    }

    @Test
    void missingFacelessOrBrokenFileIsNull() throws Exception {
        // A missing file, a file with vertices but no faces, and a face naming vertex 4 of 3 all
        // load as null instead of throwing.
        assertNull(ObjLoader.load("objtest/none"));
        assertNull(obj("objtest/nofaces", "v 0 0 0\nv 1 0 0\nv 0 1 0\n"));
        assertNull(obj("objtest/badindex", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 4\n"));
    }
}
