/*
 * Draws an ObjMesh as triangles into vertex consumers taken from a provider, after applying an
 * offset, a uniform scale and yaw, pitch and roll rotations to the matrix stack. renderInternal
 * runs the geometry once with a base layer for the texture. It runs it a second time with an
 * emissive layer when ObjLoader maps the texture to an emissive id that is dynamic or present in
 * the resource manager. Layers are built lazily and kept in two static concurrent maps, which
 * nothing here ever clears.
 */
package me.elroto.jetely.render;

import java.util.concurrent.ConcurrentHashMap;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.model.ObjLoader;
import me.elroto.jetely.model.ObjMesh;

import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix3f;

public final class ObjRenderer {

    private ObjRenderer() {}

    /**
     * Keyed by texture id plus the two config flags that steer the layer choice, so changing those
     * settings builds a new entry instead of reusing one made under other flags.
     */
    private static final ConcurrentHashMap<String, class_1921> BASE_LAYER_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by texture id alone, because the emissive layer choice does not read config.
     */
    private static final ConcurrentHashMap<String, class_1921> EMISSIVE_LAYER_CACHE = new ConcurrentHashMap<>();

    /**
     * Honours the general.enabled switch: nothing is drawn when the config, its general section or
     * that flag is missing or false.
     */
    public static void render(ObjMesh mesh,
                              class_2960 baseTexture,
                              class_4587 matrices,
                              class_4597 provider,
                              int packedLight,
                              float globalScale,
                              float offX, float offY, float offZ,
                              float yaw, float pitch, float roll) {
        renderInternal(mesh, baseTexture, matrices, provider, packedLight, globalScale, offX, offY, offZ, yaw, pitch, roll, false);
    }

    /**
     * Same as render, but draws even while the enabled switch is off.
     */
    public static void renderPreview(ObjMesh mesh,
                                     class_2960 baseTexture,
                                     class_4587 matrices,
                                     class_4597 provider,
                                     int packedLight,
                                     float globalScale,
                                     float offX, float offY, float offZ,
                                     float yaw, float pitch, float roll) {
        renderInternal(mesh, baseTexture, matrices, provider, packedLight, globalScale, offX, offY, offZ, yaw, pitch, roll, true);
    }

    private static void renderInternal(ObjMesh mesh,
                                       class_2960 baseTexture,
                                       class_4587 matrices,
                                       class_4597 provider,
                                       int packedLight,
                                       float globalScale,
                                       float offX, float offY, float offZ,
                                       float yaw, float pitch, float roll,
                                       boolean ignoreConfigEnabled) {
        if (!ignoreConfigEnabled) {
            Config cfg = Config.get();
            if (cfg == null || cfg.general == null || !cfg.general.enabled) return;
        }
        // Every early return sits before the matrix stack is touched, so a skipped draw never
        // leaves the stack unbalanced.
        if (mesh == null || mesh.isEmpty() || baseTexture == null || matrices == null || provider == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // A null here means every factory attempt in baseLayer failed. computeIfAbsent does not
        // store a null result, so the chain is tried again on the next call.
        class_1921 base = baseLayer(baseTexture);
        if (base == null) return;

        matrices.method_22903();
        // Order of the stack calls: offset, then uniform scale, then yaw, pitch and roll
        // rotations, each applied to the level opened just above.
        matrices.method_46416(offX, offY, offZ);
        matrices.method_22905(globalScale, globalScale, globalScale);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(roll));

        class_4587.class_4665 entry = matrices.method_23760();
        // A negative scale makes the normal matrix's determinant negative. The flag goes down to
        // emitMesh so that winding and normals are corrected.
        boolean flip = isMirrored(entry);

        class_4588 vc = provider.method_73477(base);
        emitMesh(mesh, vc, entry, packedLight, flip);

        // The emissive pass reuses the same entry and flip, so it lines up with the base geometry.
        class_2960 emis = ObjLoader.getEmissiveFor(baseTexture);
        // A dynamic texture is accepted without a lookup. Any other emissive id must resolve to a
        // present Optional from the resource manager.
        boolean emisAvailable = emis != null && (ObjLoader.isDynamic(emis) || mc.method_1478().method_14486(emis).isPresent());
        if (emisAvailable) {
            class_1921 emissive = emissiveLayer(emis);
            if (emissive != null) {
                class_4588 vcEmis = provider.method_73477(emissive);
                // The emissive pass ignores the caller's packedLight and always uses this
                // constant.
                int fullLight = 0x00F000F0;
                emitMesh(mesh, vcEmis, entry, fullLight, flip);
            }
        }

        // Closes the level opened before the transforms, undoing them for the caller.
        matrices.method_22909();
    }

    /**
     * Walks the indices three at a time and writes four vertices per triangle. Trailing indices
     * that do not complete a triangle are ignored: with 7 indices, i=0 and i=3 pass the check, i=6
     * fails (8 < 7 is false), and index 6 is dropped.
     */
    private static void emitMesh(ObjMesh mesh, class_4588 vc, class_4587.class_4665 entry, int packedLight, boolean flip) {
        int[] idx = mesh.indices;
        float[] pos = mesh.positions;
        float[] uv = mesh.uvs;
        float[] nrm = mesh.normals;

        // Per-vertex normals are used only when the normal array is at least as long as the
        // position array (three floats per vertex in each). Otherwise one flat normal is computed
        // per triangle.
        boolean hasNormals = nrm != null && nrm.length >= pos.length;

        for (int i = 0; i + 2 < idx.length; i += 3) {
            int ia = idx[i];
            int ib = idx[i + 1];
            int ic = idx[i + 2];

            // a mirrored transform reverses the winding order, so swap it back
            if (flip) { int t = ib; ib = ic; ic = t; }

            if (hasNormals) {
                emit(vc, entry, ia, pos, uv, nrm, packedLight, flip);
                emit(vc, entry, ib, pos, uv, nrm, packedLight, flip);
                emit(vc, entry, ic, pos, uv, nrm, packedLight, flip);
                // the last vertex is repeated so each triangle fills a quad
                emit(vc, entry, ic, pos, uv, nrm, packedLight, flip);
            } else {
                int pa = ia * 3, pb = ib * 3, pc = ic * 3;
                // A triangle whose third index lies past the position array is skipped whole.
                if (pc + 2 >= pos.length) continue;
                float ax = pos[pa], ay = pos[pa + 1], az = pos[pa + 2];
                float bx = pos[pb], by = pos[pb + 1], bz = pos[pb + 2];
                float cx = pos[pc], cy = pos[pc + 1], cz = pos[pc + 2];
                // face normal from the cross product of two edges
                float ux = bx - ax, uy = by - ay, uz = bz - az;
                float vx = cx - ax, vy = cy - ay, vz = cz - az;
                float nx = uy * vz - uz * vy;
                float ny = uz * vx - ux * vz;
                float nz = ux * vy - uy * vx;
                float len = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
                // Collinear or repeated points give len 0. The zero vector is then kept instead of
                // dividing by zero.
                if (len != 0f) { nx /= len; ny /= len; nz /= len; }
                // Example without flip: a=(0,0,0), b=(1,0,0), c=(0,1,0) give u=(1,0,0), v=(0,1,0),
                // n=(0,0,1). With flip, b and c were already swapped, giving (0,0,-1), and this
                // negation restores (0,0,1).
                if (flip) { nx = -nx; ny = -ny; nz = -nz; }
                emitNoNrm(vc, entry, ia, pos, uv, nx, ny, nz, packedLight);
                emitNoNrm(vc, entry, ib, pos, uv, nx, ny, nz, packedLight);
                emitNoNrm(vc, entry, ic, pos, uv, nx, ny, nz, packedLight);
                // the last vertex is repeated so each triangle fills a quad
                emitNoNrm(vc, entry, ic, pos, uv, nx, ny, nz, packedLight);
            }
        }
    }

    /**
     * Reads vertex i with stride 3 for positions and normals and stride 2 for UVs. For example,
     * i=4 reads pos[12..14], uv[8..9] and nrm[12..14]. A missing position writes nothing, a
     * missing UV becomes (0,0), and a missing normal becomes (0,1,0).
     */
    private static void emit(class_4588 vc, class_4587.class_4665 entry, int i,
                             float[] pos, float[] uv, float[] nrm,
                             int packedLight, boolean flip) {
        int p = i * 3;
        int t = i * 2;
        int n = i * 3;
        if (p + 2 >= pos.length) return;

        float u = (t + 1 < uv.length) ? uv[t] : 0f;
        float v = (t + 1 < uv.length) ? uv[t + 1] : 0f;

        float nx = (n + 2 < nrm.length) ? nrm[n] : 0f;
        float ny = (n + 2 < nrm.length) ? nrm[n + 1] : 1f;
        float nz = (n + 2 < nrm.length) ? nrm[n + 2] : 0f;
        // Negating under a mirrored transform matches what the flat-normal path does.
        if (flip) { nx = -nx; ny = -ny; nz = -nz; }

        // Each vertex gets opaque white colour, the fixed class_4608.field_21444 overlay, the
        // given light, and a normal passed together with entry.
        vc.method_56824(entry, pos[p], pos[p + 1], pos[p + 2])
          .method_22915(1f, 1f, 1f, 1f)
          .method_22913(u, v)
          .method_22922(class_4608.field_21444)
          .method_60803(packedLight)
          .method_60831(entry, nx, ny, nz);
    }

    /**
     * Same vertex layout as emit, but every vertex of a triangle shares the normal the caller
     * computed.
     */
    private static void emitNoNrm(class_4588 vc, class_4587.class_4665 entry, int i,
                                  float[] pos, float[] uv, float nx, float ny, float nz,
                                  int packedLight) {
        int p = i * 3;
        int t = i * 2;
        if (p + 2 >= pos.length) return;
        float u = (t + 1 < uv.length) ? uv[t] : 0f;
        float v = (t + 1 < uv.length) ? uv[t + 1] : 0f;
        vc.method_56824(entry, pos[p], pos[p + 1], pos[p + 2])
          .method_22915(1f, 1f, 1f, 1f)
          .method_22913(u, v)
          .method_22922(class_4608.field_21444)
          .method_60803(packedLight)
          .method_60831(entry, nx, ny, nz);
    }

    /**
     * Any failure while copying the normal matrix or taking its determinant counts as not
     * mirrored. For example, a scale of (-1,1,1) gives a determinant of -1, so it counts as
     * mirrored.
     */
    private static boolean isMirrored(class_4587.class_4665 entry) {
        if (entry == null) return false;
        try {
            Matrix3f nm = new Matrix3f(entry.method_23762());
            return nm.determinant() < 0f;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries method_75990 when culling is preferred, else method_75994. It tries method_75994 again
     * only if the double-sided fallback is allowed, then method_76000. Each attempt swallows its
     * own error so the next one can run. A missing config means no culling preference and a
     * fallback that is allowed.
     */
    private static class_1921 baseLayer(class_2960 tex) {
        if (tex == null) return null;
        Config cfg = Config.get();
        boolean preferCull = cfg != null && cfg.perf != null && cfg.perf.preferBackfaceCulling;
        boolean allowDoubleSided = cfg == null || cfg.perf == null || cfg.perf.allowNoCullFallback;

        // The key joins the texture id, c or n and 1 or 0, e.g. "<id>|c|0" when culling is
        // preferred and the fallback is off.
        String key = tex.toString() + "|" + (preferCull ? "c" : "n") + "|" + (allowDoubleSided ? "1" : "0");
        return BASE_LAYER_CACHE.computeIfAbsent(key, k -> {
            class_1921 layer = null;
            try {
                layer = preferCull ? class_12249.method_75990(tex) : class_12249.method_75994(tex);
            } catch (Throwable ignored) {}
            if (layer == null && allowDoubleSided) {
                try { layer = class_12249.method_75994(tex); } catch (Throwable ignored) {}
            }
            if (layer == null) {
                try { layer = class_12249.method_76000(tex); } catch (Throwable ignored) {}
            }
            return layer;
        });
    }

    /**
     * Fallback chain is method_76014, then method_76002, then method_76000. A null result is not
     * stored, so the chain runs again on a later call.
     */
    private static class_1921 emissiveLayer(class_2960 tex) {
        if (tex == null) return null;
        return EMISSIVE_LAYER_CACHE.computeIfAbsent(tex.toString(), k -> {
            class_1921 layer = null;
            try { layer = class_12249.method_76014(tex); } catch (Throwable ignored) {}
            if (layer == null) {
                try { layer = class_12249.method_76002(tex); } catch (Throwable ignored) {}
            }
            if (layer == null) {
                try { layer = class_12249.method_76000(tex); } catch (Throwable ignored) {}
            }
            return layer;
        });
    }
}
