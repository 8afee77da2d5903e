package me.elroto.jetely.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.elroto.jetely.util.AssetScanner;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Loads OBJ models by base name ("ships/jet") and finds the textures beside them. Resource models
 * are looked up in the jetely_models namespace, then jetely, then the user models folder. Meshes
 * and textures are cached per base, misses included, so repeated calls are map lookups.
 */
public final class ObjLoader {

    private ObjLoader() {}

    private static final String MOD_ID = "jetely";
    private static final String[] NAMESPACES = new String[]{"jetely_models", "jetely"};
    private static final String PREFIX = "models/custom/";

    // An empty Optional marks a base that was tried and gave nothing.
    private static final ConcurrentHashMap<String, Optional<ObjMesh>> MESHES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Optional<class_2960>> TEXTURES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<class_2960, Optional<class_2960>> EMISSIVES = new ConcurrentHashMap<>();

    // Namespace each resource model was found in; bases from the user folder have no entry.
    private static final ConcurrentHashMap<String, String> MODEL_NAMESPACES = new ConcurrentHashMap<>();
    // Base texture id registered from the user folder -> the model base it belongs to.
    private static final ConcurrentHashMap<class_2960, String> DYNAMIC_BASES = new ConcurrentHashMap<>();
    // Every id registered from the user folder, base and emissive textures alike.
    private static final Set<class_2960> DYNAMIC = ConcurrentHashMap.newKeySet();

    /**
     * Returns the mesh for a base, or null when no file is found, it has no faces or it cannot be
     * parsed. The first call reads the file; later calls return the cached result.
     */
    public static ObjMesh load(String modelBase) {
        if (modelBase == null || modelBase.isBlank()) return null;
        return MESHES.computeIfAbsent(modelBase, b -> Optional.ofNullable(read(b))).orElse(null);
    }

    /**
     * Returns the texture beside the model: ns:models/custom/<base>.png for a resource model, or
     * the user folder's <base>.png registered under jetely:dynamic/... . Null when there is no
     * model or, for a user model, no texture file.
     */
    public static class_2960 getTexture(String modelBase) {
        if (modelBase == null || modelBase.isBlank()) return null;
        return TEXTURES.computeIfAbsent(modelBase, b -> Optional.ofNullable(findTexture(b))).orElse(null);
    }

    /**
     * Returns the emissive id for a texture, "x.png" becoming "x_e.png" in the same namespace, or
     * null when the path does not end in .png. For a user-folder texture the _e file is registered
     * on the first call, if it exists.
     */
    public static class_2960 getEmissiveFor(class_2960 texture) {
        if (texture == null) return null;
        return EMISSIVES.computeIfAbsent(texture, t -> Optional.ofNullable(findEmissive(t))).orElse(null);
    }

    /**
     * True for ids whose texture was read from the user folder and registered here.
     */
    public static boolean isDynamic(class_2960 id) {
        return id != null && DYNAMIC.contains(id);
    }

    private static ObjMesh read(String base) {
        try {
            class_3300 rm = resourceManager();
            if (rm != null) {
                for (String ns : NAMESPACES) {
                    Optional<class_3298> res = findResource(rm, ns, base);
                    if (res != null && res.isPresent()) {
                        MODEL_NAMESPACES.put(base, ns);
                        try (InputStream in = res.get().method_14482()) {
                            return parse(in);
                        }
                    }
                }
            }

            Path file = AssetScanner.resolveUserObj(base);
            if (file == null) return null;
            try (InputStream in = Files.newInputStream(file)) {
                return parse(in);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A base that is not a valid resource path (upper case, spaces) is treated as absent, so the
     * user folder is still tried.
     */
    private static Optional<class_3298> findResource(class_3300 rm, String ns, String base) {
        try {
            return rm.method_14486(class_2960.method_60655(ns, PREFIX + base + ".obj"));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    private static class_3300 resourceManager() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.method_1478();
    }

    /**
     * Reads v, vt, vn and f lines; everything else is skipped. Each distinct v/vt/vn corner becomes
     * one vertex, and polygons are split into triangles (0, i, i+1). Returns null when there are no
     * faces.
     */
    private static ObjMesh parse(InputStream in) throws IOException {
        List<float[]> vs = new ArrayList<>();
        List<float[]> vts = new ArrayList<>();
        List<float[]> vns = new ArrayList<>();

        // Corner key "v/vt/vn" (0-based, -1 when absent) -> vertex index.
        Map<String, Integer> cornerIds = new HashMap<>();
        List<int[]> corners = new ArrayList<>();

        int[] indices = new int[96];
        int count = 0;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] t = line.trim().split("\\s+");
            String kind = t[0];
            if (kind.equals("v")) {
                vs.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
            } else if (kind.equals("vt")) {
                float u = Float.parseFloat(t[1]);
                float v = t.length > 2 ? Float.parseFloat(t[2]) : 0f;
                // OBJ textures start at the bottom, Minecraft textures at the top.
                vts.add(new float[]{u, 1f - v});
            } else if (kind.equals("vn")) {
                vns.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
            } else if (kind.equals("f")) {
                int n = t.length - 1;
                if (n < 3) continue;
                int[] face = new int[n];
                for (int k = 0; k < n; k++) {
                    face[k] = corner(t[k + 1], vs.size(), vts.size(), vns.size(), cornerIds, corners);
                }
                // Fan: (0,1,2), (0,2,3), ...
                for (int k = 1; k + 1 < n; k++) {
                    if (count + 3 > indices.length) indices = Arrays.copyOf(indices, indices.length * 2);
                    indices[count++] = face[0];
                    indices[count++] = face[k];
                    indices[count++] = face[k + 1];
                }
            }
        }
        if (count == 0) return null;

        int vertexCount = corners.size();
        float[] positions = new float[vertexCount * 3];
        float[] uvs = new float[vertexCount * 2];
        float[] normals = vns.isEmpty() ? null : new float[vertexCount * 3];
        for (int i = 0; i < vertexCount; i++) {
            int[] c = corners.get(i);
            // An index outside the file's lists throws here, and load returns null.
            float[] p = vs.get(c[0]);
            positions[i * 3] = p[0];
            positions[i * 3 + 1] = p[1];
            positions[i * 3 + 2] = p[2];
            // A corner without vt keeps (0, 0).
            if (c[1] >= 0) {
                float[] uv = vts.get(c[1]);
                uvs[i * 2] = uv[0];
                uvs[i * 2 + 1] = uv[1];
            }
            if (normals != null) {
                if (c[2] >= 0) {
                    float[] nrm = vns.get(c[2]);
                    normals[i * 3] = nrm[0];
                    normals[i * 3 + 1] = nrm[1];
                    normals[i * 3 + 2] = nrm[2];
                } else {
                    // A corner without vn in a file that has normals points up.
                    normals[i * 3 + 1] = 1f;
                }
            }
        }
        return new ObjMesh(Arrays.copyOf(indices, count), positions, uvs, normals);
    }

    /**
     * Turns one face token ("v", "v/vt", "v//vn" or "v/vt/vn") into a vertex index, adding the
     * corner the first time it is seen.
     */
    private static int corner(String token, int vCount, int vtCount, int vnCount,
                              Map<String, Integer> cornerIds, List<int[]> corners) {
        String[] parts = token.split("/");
        int v = resolve(parts[0], vCount);
        int vt = (parts.length > 1 && !parts[1].isEmpty()) ? resolve(parts[1], vtCount) : -1;
        int vn = (parts.length > 2 && !parts[2].isEmpty()) ? resolve(parts[2], vnCount) : -1;

        String key = v + "/" + vt + "/" + vn;
        Integer id = cornerIds.get(key);
        if (id == null) {
            id = corners.size();
            cornerIds.put(key, id);
            corners.add(new int[]{v, vt, vn});
        }
        return id;
    }

    /**
     * OBJ indices start at 1; a negative index counts back from the last element read so far
     * (-1 is the last). Returns a 0-based index.
     */
    private static int resolve(String s, int countSoFar) {
        int i = Integer.parseInt(s);
        return i < 0 ? countSoFar + i : i - 1;
    }

    private static class_2960 findTexture(String base) {
        if (load(base) == null) return null;

        String ns = MODEL_NAMESPACES.get(base);
        if (ns != null) return class_2960.method_60655(ns, PREFIX + base + ".png");

        Path png = AssetScanner.resolveUserTexture(base, false);
        if (png == null) return null;
        class_2960 id = class_2960.method_60655(MOD_ID, "dynamic/" + safePath(base) + ".png");
        if (!register(id, png)) return null;
        DYNAMIC_BASES.put(id, base);
        return id;
    }

    private static class_2960 findEmissive(class_2960 texture) {
        String path = texture.method_12832();
        if (!path.endsWith(".png")) return null;
        class_2960 emis = class_2960.method_60655(texture.method_12836(), path.substring(0, path.length() - 4) + "_e.png");

        // User-folder textures have no resource behind them, so the _e file is registered here.
        String base = DYNAMIC_BASES.get(texture);
        if (base != null) {
            Path png = AssetScanner.resolveUserTexture(base, true);
            if (png != null) register(emis, png);
        }
        return emis;
    }

    /**
     * Reads a PNG file and registers it with the texture manager under id. Returns false when the
     * file cannot be read or the client is not ready.
     */
    private static boolean register(class_2960 id, Path file) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        class_1060 textures = mc.method_1531();
        if (textures == null) return false;
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 image = class_1011.method_4309(in);
            textures.method_4616(id, new class_1043(() -> id.toString(), image));
            DYNAMIC.add(id);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Lower-cases the base and replaces every character outside [a-z0-9/._-] with '_', so it can
     * be used in an id path. Example: "Ships/My Jet" becomes "ships/my_jet".
     */
    private static String safePath(String base) {
        return base.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
    }
}
