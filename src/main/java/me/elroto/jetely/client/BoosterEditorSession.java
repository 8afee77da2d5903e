/*
 * Holds one static editor session for placing particle emitters on an OBJ model, plus a map of
 * every model's emitter lists read from a JSON file in the config folder. open copies the stored
 * entry for a canonical model key into workingModel. The selection, setters, tick and render
 * methods change and show that copy. closeAndSave puts a copy back into the map and rewrites the
 * file. Reads go through loadAnyIfChanged, which parses again only when the file's modification
 * time changes or the map is empty, and accepts several older JSON layouts. Gameplay code gets
 * private copies through getGameplayModelData.
 */
package me.elroto.jetely.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.mixin.CameraAccessor;
import me.elroto.jetely.model.ObjLoader;
import me.elroto.jetely.model.ObjMesh;
import me.elroto.jetely.render.BoosterData;
import me.elroto.jetely.render.ObjRenderer;

import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/**
 * All members are static, so there is a single session and a single shared store per running
 * client.
 */
public final class BoosterEditorSession {
    /**
     * Private constructor: the class is used only through its static members.
     */
    private BoosterEditorSession() {}

    /**
     * True between open and closeAndSave; tickWhileOpen, renderPreview and closeAndSave do nothing
     * while it is false.
     */
    private static boolean open = false;

    private static String modelBase = null; // raw (used for textures + loading)
    private static String modelKey  = null; // canonical (used for storage)

    /**
     * Index into workingModel.boosters, or -1 for no selection; it is kept across sessions and
     * clamped again by open.
     */
    private static int selected = -1;
    private static boolean gizmo = false;
    // Click multiplier (defaults to 1).
    private static int gizmoClickMultiplier = 1;

    // Preview camera (editor-only)
    private static float previewYaw = 0f;
    /**
     * Preview camera values, reset by centerPreview and kept in range by zoomPreview,
     * raisePreview, nudgePreview and orbit.
     */
    private static float previewPitch = 0f;
    private static float previewDist = 6.0f;
    private static float previewRaise = 0.6f;
    private static float previewNudgeX = 0f;
    private static float previewNudgeY = 0f;

    /**
     * Time of the last key poll in tickWhileOpen, used to limit polling to one every 20 ms.
     */
    private static long lastKeyNanos = 0L;

    /**
     * Canonical model key to emitter data for every model in the file; filled only by loadAny and
     * closeAndSave.
     */
    private static final Map<String, BoosterData.ModelBoosterData> STORE = new HashMap<>();
    /**
     * The session's own copy, edited freely; STORE is untouched until closeAndSave stores a copy
     * of it.
     */
    private static BoosterData.ModelBoosterData workingModel = new BoosterData.ModelBoosterData();
    /**
     * File modification time in milliseconds at the last parse; -1 means no file was seen.
     */
    private static long lastLoadedModTime = -1L;
    /**
     * Set while the file exists but could not be read, so closeAndSave leaves it as it is.
     */
    private static boolean unreadable = false;

    /**
     * Resolves config/jetely_boosters.json under the directory in
     * class_310.method_1551().field_1697; load and save both use it.
     */
    private static Path file() {
        return class_310.method_1551().field_1697.toPath().resolve("config").resolve("jetely_boosters.json");
    }

    /**
     * Reduces a path, resource id or bare name to one key, so different spellings of one model
     * share a STORE entry. Example: "  modid:models/Jet.OBJ " is trimmed, the last '/' leaves
     * "Jet.OBJ", there is no colon, and the case-insensitive ".obj" check leaves "Jet". Null or
     * blank input gives "".
     */
    public static String canonicalKey(String input) {
        if (input == null) return "";
        String k = input.trim();
        if (k.isEmpty()) return "";

        // Strip directories (both slash styles).
        int slash = Math.max(k.lastIndexOf('/'), k.lastIndexOf('\\'));
        // A trailing separator, as in "a/", is left alone because nothing follows it.
        if (slash >= 0 && slash + 1 < k.length()) k = k.substring(slash + 1);

        // Strip namespace if present (some callers may pass modid:path)
        int colon = k.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < k.length()) k = k.substring(colon + 1);

        // Strip extension (.obj, .mtl, .json)
        String lower = k.toLowerCase(Locale.ROOT);
        // Only one extension is removed, so "x.obj.json" becomes "x.obj".
        if (lower.endsWith(".obj")) k = k.substring(0, k.length() - 4);
        else if (lower.endsWith(".mtl")) k = k.substring(0, k.length() - 4);
        else if (lower.endsWith(".json")) k = k.substring(0, k.length() - 5);

        return k.trim();
    }

    private static String key(String s) {
        return canonicalKey(s);
    }

    /**
     * The raw name is kept for mesh and texture loading; the canonical key picks the STORE entry.
     */
    public static void open(String modelPathOrName) {
        modelBase = modelPathOrName;
        modelKey = key(modelPathOrName);

        // Brings STORE up to date with the file before copying, so edits made to the file on disk
        // since the last read are seen.
        loadAnyIfChanged();

        // A model with no entry starts from an empty model; nothing is added to STORE until
        // closeAndSave.
        BoosterData.ModelBoosterData md = STORE.getOrDefault(modelKey, new BoosterData.ModelBoosterData());
        workingModel = deepCopyModel(md);
        if (workingModel.boosters == null) workingModel.boosters = new ArrayList<>();

        // The previous session's index is clamped into the new list, e.g. 5 becomes 2 for three
        // boosters, and becomes -1 for an empty list.
        selected = workingModel.boosters.isEmpty() ? -1 : class_3532.method_15340(selected, 0, workingModel.boosters.size() - 1);
        if (gizmoClickMultiplier < 1) gizmoClickMultiplier = 1;

        open = true;

        // Each open resets the preview camera to the player's current view.
        centerPreview();
    }

    public static void closeAndSave() {
        // A second call, or a call without open, writes nothing.
        if (!open) return;
        // A copy is stored so that later edits to workingModel cannot reach STORE. The file is
        // rewritten from STORE alone and is not re-read from disk first; a file that could not be
        // read is kept, so the models it holds are not erased.
        STORE.put(modelKey, deepCopyModel(workingModel));
        // While the file is marked unreadable the edit still lives in STORE, but it reaches disk
        // only after a later load clears the flag.
        if (!unreadable) saveV2();
        open = false;
    }

    public static boolean isOpen() { return open; }

    /**
     * Count and selection checks tolerate a null model or list, so UI code can call them before
     * any open.
     */
    public static int getCount() { return workingModel == null || workingModel.boosters == null ? 0 : workingModel.boosters.size(); }
    public static int getSelectedIndex() { return selected; }
    public static boolean hasSelection() { return workingModel != null && workingModel.boosters != null && selected >= 0 && selected < workingModel.boosters.size(); }

    public static boolean isGizmoEnabled() { return gizmo; }
    public static void toggleGizmo() { gizmo = !gizmo; }

    /**
     * Never returns less than 1, even if the field was set below 1 some other way.
     */
    public static int getGizmoClickMultiplier() { return gizmoClickMultiplier < 1 ? 1 : gizmoClickMultiplier; }

    public static void setGizmoClickMultiplier(int mult) { gizmoClickMultiplier = (mult < 1) ? 1 : mult; }

    /**
     * Wraps around: with three boosters, moving back from index 0 selects index 2.
     */
    public static void selectPrev() {
        if (workingModel == null || workingModel.boosters == null || workingModel.boosters.isEmpty()) { selected = -1; return; }
        selected--; if (selected < 0) selected = workingModel.boosters.size() - 1;
    }
    public static void selectNext() {
        if (workingModel == null || workingModel.boosters == null || workingModel.boosters.isEmpty()) { selected = -1; return; }
        // Wraps around: with three boosters, moving forward from index 2 selects index 0.
        selected++; if (selected >= workingModel.boosters.size()) selected = 0;
    }

    public static void centerPreview() {
        class_310 mc = class_310.method_1551();
        // Default preview angle: match the player's *current* camera rotation (yaw/pitch).
        // Fallback to zero if we can't access the camera yet.
        if (mc != null && mc.field_1773 != null && mc.field_1773.method_19418() != null) {
            previewYaw = mc.field_1773.method_19418().method_19330();
            previewPitch = mc.field_1773.method_19418().method_19329();
        } else {
            previewYaw = 0f;
            previewPitch = 0f;
        }
        // Distance, raise and nudges always go back to these fixed defaults, whatever the camera
        // state.
        previewDist = 6.0f;
        previewRaise = 0.6f;
        previewNudgeX = 0f;
        previewNudgeY = 0f;
    }

    /**
     * Distance stays in [1.2, 20]: from the default 6, holding the key that zooms in reaches the
     * lower bound after 14 steps of 0.35.
     */
    public static void zoomPreview(float delta) { previewDist = class_3532.method_15363(previewDist + delta, 1.2f, 20.0f); }
    /**
     * Raise stays within [-4, 10] blocks.
     */
    public static void raisePreview(float delta) { previewRaise = class_3532.method_15363(previewRaise + delta, -4.0f, 10.0f); }
    /**
     * Both nudges stay within [-10, 10]; nudge X is added to the world x coordinate in
     * previewOriginWorld, not along the camera's side axis.
     */
    public static void nudgePreview(float dx, float dy) {
        previewNudgeX = class_3532.method_15363(previewNudgeX + dx, -10.0f, 10.0f);
        previewNudgeY = class_3532.method_15363(previewNudgeY + dy, -10.0f, 10.0f);
    }
    /**
     * Yaw moves opposite to the input and is scaled by 0.75; pitch is scaled by 0.60 and held in
     * [-85, 85] degrees.
     */
    public static void orbit(float dYaw, float dPitch) {
        previewYaw = class_3532.method_15393(previewYaw - dYaw * 0.75f);
        previewPitch = class_3532.method_15363(previewPitch - dPitch * 0.60f, -85.0f, 85.0f);

        // Editor sound feedback for rotation.
        BoosterEditorSounds.playPreviewRotate(dYaw, dPitch);
    }

    /**
     * Adds a booster at local (0, 0, 0) with all three emitter channels present, flames and smoke
     * on and end rod off, then selects it.
     */
    public static void addAtCrosshair() {
        if (workingModel == null) workingModel = new BoosterData.ModelBoosterData();
        if (workingModel.boosters == null) workingModel.boosters = new ArrayList<>();
        BoosterData.BoosterSpec b = new BoosterData.BoosterSpec(0f, 0f, 0f);
        // Named emitters should always have channel containers
        if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
        if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
        if (b.endRod == null) b.endRod = new BoosterData.EmitterSettings();
        // Default channels:
        // - Flames enabled
        // - Smoke enabled
        // - EndRod disabled (opt-in and separate from flames/smoke)
        b.flames.enabled = true;
        b.smoke.enabled = true;
        b.endRod.enabled = false;
        b.flames.alpha = 1f; b.smoke.alpha = 1f; b.endRod.alpha = 1f;
        // Zero multipliers and 1.0 length and size are the neutral starting values; the setters
        // later keep them within their ranges.
        b.flames.speedMult = 0; b.smoke.speedMult = 0; b.endRod.speedMult = 0;
        b.flames.amountMult = 0; b.smoke.amountMult = 0; b.endRod.amountMult = 0;
        b.flames.length = 1.0f; b.smoke.length = 1.0f; b.endRod.length = 1.0f;
        b.flames.size = 1.0f; b.smoke.size = 1.0f; b.endRod.size = 1.0f;
        b.flames.lifetimeMult = 0; b.smoke.lifetimeMult = 0; b.endRod.lifetimeMult = 0;
        workingModel.boosters.add(b);
        selected = workingModel.boosters.size() - 1;
        // Named only after the add, so the index is known; with "Emitter 1" and "Emitter 2"
        // present, the new index 2 asks for and gets "Emitter 3".
        b.name = defaultEmitterName(workingModel, b, selected);
    }

    /**
     * After removal the index is clamped: deleting index 2 of three leaves two boosters and
     * selects index 1.
     */
    public static void deleteSelected() {
        if (!hasSelection()) return;
        workingModel.boosters.remove(selected);
        selected = workingModel.boosters.isEmpty() ? -1 : class_3532.method_15340(selected, 0, workingModel.boosters.size() - 1);
    }

    /**
     * Moves by exactly deltaBlocks, with a multiplier of 1.
     */
    public static void dragMoveSelected(int axis, float deltaBlocks) {
        dragMoveSelected(axis, deltaBlocks, 1);
    }

    /**
     * Axis 0 moves x, 1 moves y and any other value moves z. The multiplier scales the step, so
     * 0.0625 blocks times 4 moves 0.25; values below 1 count as 1.
     */
    public static void dragMoveSelected(int axis, float deltaBlocks, int clickMultiplier) {
        if (!hasSelection()) return;
        if (clickMultiplier < 1) clickMultiplier = 1;
        BoosterData.BoosterSpec b = workingModel.boosters.get(selected);
        float step = deltaBlocks * clickMultiplier;
        if (axis == 0) b.x += step;
        else if (axis == 1) b.y += step;
        else b.z += step;
    }

    /**
     * Returns the live object inside workingModel, so changes made by the caller are part of the
     * session.
     */
    public static BoosterData.BoosterSpec getSelectedBooster() {
        return hasSelection() ? workingModel.boosters.get(selected) : null;
    }

    /**
     * Also the live session copy, not a copy of it.
     */
    public static BoosterData.ModelBoosterData getWorkingModel() { return workingModel; }

    /**
     * Returns "" without a selection; a blank name is replaced and written back on read.
     */
    public static String getSelectedName() {
        BoosterData.BoosterSpec b = getSelectedBooster();
        if (b == null) return "";
        String n = b.name;
        if (n == null || n.isBlank()) {
            // Ensure the selected emitter always has a persisted name.
            n = defaultEmitterName(workingModel, b, selected);
            b.name = n;
        }
        return n;
    }
    /**
     * A blank or null name gets the default name; longer names are cut to their first 64
     * characters.
     */
    public static void setSelectedName(String name) {
        BoosterData.BoosterSpec b = getSelectedBooster();
        if (b == null) return;
        String cleaned = name == null ? "" : name.trim();
        // If user clears the name, keep it stable as "Emitter N" (never blank).
        if (cleaned.isEmpty()) cleaned = defaultEmitterName(workingModel, b, selected);
        if (cleaned.length() > 64) cleaned = cleaned.substring(0, 64);
        b.name = cleaned;
    }

    /**
     * Clamped to [0.05, 16]; this is a model-wide value, so it works even with no booster
     * selected.
     */
    public static void setGlobalParticleSize(float v) {
        if (workingModel == null) workingModel = new BoosterData.ModelBoosterData();
        workingModel.globalParticleSize = clampF(v, 0.05f, 16.0f);
    }

    // Name channels (Emitters)
    public static void toggleEmitterFlames() {
        // Each toggle creates the channel's settings if they are missing, then flips only its
        // enabled flag.
        BoosterData.BoosterSpec b = getSelectedBooster(); if (b == null) return;
        if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
        b.flames.enabled = !b.flames.enabled;
    }
    public static void toggleEmitterSmoke() {
        BoosterData.BoosterSpec b = getSelectedBooster(); if (b == null) return;
        if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
        b.smoke.enabled = !b.smoke.enabled;
    }
    public static void toggleEmitterEndRod() {
        BoosterData.BoosterSpec b = getSelectedBooster(); if (b == null) return;
        if (b.endRod == null) b.endRod = new BoosterData.EmitterSettings();
        b.endRod.enabled = !b.endRod.enabled;
    }

    /**
     * A missing booster or channel counts as disabled.
     */
    public static boolean isEndRodEnabled(BoosterData.BoosterSpec b) {
        return b != null && b.endRod != null && b.endRod.enabled;
    }

    /**
     * Every setter in this group does nothing without a selection, creates the missing channel,
     * and clamps: alpha to [0, 1], speed, amount and lifetime multipliers to [-24, 24], length to
     * [0.05, 20], size to [0.05, 16]. These are the same ranges loading applies.
     */
    public static void setFlamesAlpha(float a) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.alpha=clampF(a,0f,1f); }
    public static void setSmokeAlpha(float a) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.alpha=clampF(a,0f,1f); }
    public static void setEndRodAlpha(float a) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.alpha=clampF(a,0f,1f); }

    public static void setFlamesSpeedMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.speedMult=clampI(m,-24,24); }
    public static void setSmokeSpeedMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.speedMult=clampI(m,-24,24); }
    public static void setEndRodSpeedMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.speedMult=clampI(m,-24,24); }

    public static void setFlamesAmountMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.amountMult=clampI(m,-24,24); }
    public static void setSmokeAmountMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.amountMult=clampI(m,-24,24); }
    public static void setEndRodAmountMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.amountMult=clampI(m,-24,24); }

    public static void setFlamesLength(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.length=clampF(v,0.05f,20f); }
    public static void setSmokeLength(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.length=clampF(v,0.05f,20f); }
    public static void setEndRodLength(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.length=clampF(v,0.05f,20f); }

    // Per-channel size (Flames/Smoke/EndRod).
    public static void setFlamesSize(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.size=clampF(v,0.05f,16f); }
    public static void setSmokeSize(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.size=clampF(v,0.05f,16f); }
    public static void setEndRodSize(float v) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.size=clampF(v,0.05f,16f); }

    // Per-channel lifetime multiplier adjust: long (+) / short (-) range [-24, +24]
    public static void setFlamesLifetimeMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.flames==null)b.flames=new BoosterData.EmitterSettings(); b.flames.lifetimeMult=clampI(m,-24,24); }
    public static void setSmokeLifetimeMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.smoke==null)b.smoke=new BoosterData.EmitterSettings(); b.smoke.lifetimeMult=clampI(m,-24,24); }
    public static void setEndRodLifetimeMult(int m) { BoosterData.BoosterSpec b=getSelectedBooster(); if(b==null)return; if(b.endRod==null)b.endRod=new BoosterData.EmitterSettings(); b.endRod.lifetimeMult=clampI(m,-24,24); }

    /**
     * Getters fall back to the neutral values, size 1 and lifetime multiplier 0, when the booster
     * or channel is missing.
     */
    public static float getFlamesSize(BoosterData.BoosterSpec b) { return b==null||b.flames==null?1f:b.flames.size; }
    public static float getSmokeSize(BoosterData.BoosterSpec b) { return b==null||b.smoke==null?1f:b.smoke.size; }
    public static float getEndRodSize(BoosterData.BoosterSpec b) { return b==null||b.endRod==null?1f:b.endRod.size; }

    public static int getFlamesLifetimeMult(BoosterData.BoosterSpec b) { return b==null||b.flames==null?0:b.flames.lifetimeMult; }
    public static int getSmokeLifetimeMult(BoosterData.BoosterSpec b) { return b==null||b.smoke==null?0:b.smoke.lifetimeMult; }
    public static int getEndRodLifetimeMult(BoosterData.BoosterSpec b) { return b==null||b.endRod==null?0:b.endRod.lifetimeMult; }

    /**
     * Called each tick while the editor is open. Keys are polled at most once every 20 ms, and
     * only the first held key in the order W, S, R, F, arrows, Q, E acts. Holding W for one second
     * therefore zooms about 50 steps, clamped at 1.2. Particles are spawned on every call.
     */
    public static void tickWhileOpen(class_437 parent) {
        if (!open) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        long now = System.nanoTime();
        // 20_000_000 ns is 20 ms; inside that window only the particles are refreshed.
        if (now - lastKeyNanos < 20_000_000L) {
            BoosterEditorParticles.spawnPreviewParticles(mc, modelBase, workingModel, selected, previewYaw, previewPitch,
                    previewDist, previewRaise, previewNudgeX, previewNudgeY);
            return;
        }

        class_1041 w = mc.method_22683();
        boolean forward = class_3675.method_15987(w, GLFW.GLFW_KEY_W);
        boolean back = class_3675.method_15987(w, GLFW.GLFW_KEY_S);
        boolean raise = class_3675.method_15987(w, GLFW.GLFW_KEY_R);
        boolean lower = class_3675.method_15987(w, GLFW.GLFW_KEY_F);

        boolean left = class_3675.method_15987(w, GLFW.GLFW_KEY_LEFT);
        boolean right = class_3675.method_15987(w, GLFW.GLFW_KEY_RIGHT);
        boolean up = class_3675.method_15987(w, GLFW.GLFW_KEY_UP);
        boolean down = class_3675.method_15987(w, GLFW.GLFW_KEY_DOWN);

        boolean qPrev = class_3675.method_15987(w, GLFW.GLFW_KEY_Q);
        boolean eNext = class_3675.method_15987(w, GLFW.GLFW_KEY_E);

        if (forward) zoomPreview(-0.35f);
        else if (back) zoomPreview(0.35f);
        else if (raise) raisePreview(0.25f);
        else if (lower) raisePreview(-0.25f);
        else if (left) nudgePreview(-0.12f, 0);
        else if (right) nudgePreview(0.12f, 0);
        else if (up) nudgePreview(0, -0.12f);
        else if (down) nudgePreview(0, 0.12f);
        else if (qPrev) selectPrev();
        else if (eNext) selectNext();

        // Set even when no key was held, so the next poll is always at least 20 ms later.
        lastKeyNanos = now;

        BoosterEditorParticles.spawnPreviewParticles(mc, modelBase, workingModel, selected, previewYaw, previewPitch,
                previewDist, previewRaise, previewNudgeX, previewNudgeY);
    }

    // Point in front of the camera where the editor preview is placed.
    private static class_243 previewOriginWorld(class_310 mc) {
        // Returns null before the camera exists, and renderPreview then draws nothing.
        if (mc.field_1773 == null || mc.field_1773.method_19418() == null) return null;
        class_243 camPos = ((CameraAccessor) mc.field_1773.method_19418()).jetely$getPos();

        float camYaw = mc.field_1773.method_19418().method_19330();
        float camPitch = mc.field_1773.method_19418().method_19329();
        float yawRad = (float) Math.toRadians(camYaw);
        float pitchRad = (float) Math.toRadians(camPitch);

        double fx = -class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad);
        double fy = -class_3532.method_15374(pitchRad);
        double fz = class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad);

        double px = camPos.field_1352 + fx * previewDist + previewNudgeX;
        // Height ignores pitch: with default raise and no nudge the origin sits 0.15 + 0.6 = 0.75
        // blocks above the camera.
        double py = camPos.field_1351 + 0.15 + previewRaise + previewNudgeY;
        double pz = camPos.field_1350 + fz * previewDist;
        return new class_243(px, py, pz);
    }

    /**
     * Draws the mesh at the preview origin, turned by the preview angles and by the model's
     * configured offset and y rotation.
     */
    public static void renderPreview(class_4587 matrices, class_4597 vertexConsumers, int light,
                                     float tickDelta, double camX, double camY, double camZ) {
        if (!open) return;
        // Every early return happens before the matrix push, so the push and the pop below always
        // pair up.
        if (modelBase == null || modelBase.isEmpty()) return;

        ObjMesh mesh = ObjLoader.load(modelBase);
        if (mesh == null || mesh.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        class_243 origin = previewOriginWorld(mc);
        if (origin == null) return;

        // Editor preview: use the per-model settings (no roll).
        Config.ModelSettings mset = Config.get().elytra.getPerModel(key(modelKey != null ? modelKey : modelBase));

        matrices.method_22903();
        // The matrix stack is camera-relative, so the world origin is shifted by the camera
        // position.
        matrices.method_22904(origin.field_1352 - camX, origin.field_1351 - camY, origin.field_1350 - camZ);

        // Billboard-ish: face the player camera. Keep roll at 0 so editor preview doesn't spin.
        // Fix flip (you are behind the model => rotate 180 relative to camera)
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - previewYaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-previewPitch));

        // Apply per-model adjustments in the editor preview so rotation/offset editors show instantly.
        matrices.method_46416(mset.offset[0], mset.offset[1], mset.offset[2]);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(mset.rotation[1]));

        class_2960 tex = ObjLoader.getTexture(modelBase);

        // Render with the per-model mesh scale, shown even while the mod's rendering is off.
        ObjRenderer.renderPreview(mesh, tex, matrices, vertexConsumers, light, mset.scale,
                0f, 0f, 0f, 0f, 0f, 0f);

        matrices.method_22909();
    }

    /**
     * Returns a private copy, or null for a model with no entry, so gameplay code cannot change
     * STORE or the session.
     */
    public static BoosterData.ModelBoosterData getGameplayModelData(String anyModelModIdPathOrName) {
        loadAnyIfChanged();
        String k = key(anyModelModIdPathOrName);
        BoosterData.ModelBoosterData md = STORE.get(k);
        if (md == null) return null;
        return deepCopyModel(md);
    }

    /**
     * Picks a name "Emitter N" that no other booster in md uses. It asks first for selectedIndex +
     * 1 and otherwise takes the lowest free number up to 256. With "Emitter 1" and "Emitter 3"
     * present, index 2 asks for 3, finds it used and gets "Emitter 2". The booster itself is
     * skipped, so renaming keeps its own number.
     */
    private static String defaultEmitterName(BoosterData.ModelBoosterData md, BoosterData.BoosterSpec self, int selectedIndex) {
        // Prefer a stable default based on the selected emitter's position in insertion order,
        // but ensure uniqueness by scanning existing "Emitter N" names.
        final int MAX_SCAN = 256;
        // Slots 1 to 256 are used; slot 0 stays unused so numbers index it directly.
        boolean[] used = new boolean[MAX_SCAN + 1];
        if (md != null && md.boosters != null) {
            for (int i = 0; i < md.boosters.size(); i++) {
                BoosterData.BoosterSpec b = md.boosters.get(i);
                if (b == null || b == self) continue;
                String n = b.name;
                int num = parseEmitterNum(n);
                if (num >= 1 && num <= MAX_SCAN) used[num] = true;
            }
        }
        int want = Math.max(1, selectedIndex + 1);
        if (want >= 1 && want <= MAX_SCAN && !used[want]) return "Emitter " + want;
        for (int n = 1; n <= MAX_SCAN; n++) if (!used[n]) return "Emitter " + n;
        // When all 256 numbers are taken, the wanted name is returned even though another booster
        // has it.
        return "Emitter " + want;
    }

    /**
     * Reads N from names such as "Emitter 3", "emitter  12x" or "Emitter12" (case-insensitive
     * prefix, optional space, then leading digits). Returns -1 for "Emitters 2", for a bare
     * "Emitter", or when the digits overflow an int.
     */
    private static int parseEmitterNum(String n) {
        if (n == null) return -1;
        String s = n.trim();
        // Accept optional whitespace between "Emitter" and number.
        if (s.length() < 8) return -1;
        if (!s.regionMatches(true, 0, "Emitter", 0, 7)) return -1;
        int i = 7;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        if (i >= s.length()) return -1;
        int start = i;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        if (i == start) return -1;
        try {
            return Integer.parseInt(s.substring(start, i));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Builds a new model, new boosters and new channel objects, so later edits on either side do
     * not reach the other. Null boosters are dropped, so indices close up.
     */
    private static BoosterData.ModelBoosterData deepCopyModel(BoosterData.ModelBoosterData in) {
        if (in == null) return new BoosterData.ModelBoosterData();

        BoosterData.ModelBoosterData out = new BoosterData.ModelBoosterData();
        out.globalParticleSize = in.globalParticleSize;
        out.boosters = new ArrayList<>();
        if (in.boosters != null) {
            for (int i = 0; i < in.boosters.size(); i++) {
                BoosterData.BoosterSpec b = in.boosters.get(i);
                if (b == null) continue;
                BoosterData.BoosterSpec nb = new BoosterData.BoosterSpec(b.x, b.y, b.z);
                nb.name = (b.name == null ? "" : b.name);
                // Missing channels come back with flames and smoke on and end rod off, the same
                // defaults as loading.
                nb.flames = copyEmitter(b.flames, true);
                nb.smoke = copyEmitter(b.smoke, true);
                nb.endRod = copyEmitter(b.endRod, false);

                // A blank name takes the booster's 1-based position in the copy.
                if (nb.name.isBlank()) nb.name = "Emitter " + (out.boosters.size() + 1);
                out.boosters.add(nb);
            }
        }

        // Persist "Emitter N" names for any blank emitters.
        if (out.boosters != null) {
            for (int i = 0; i < out.boosters.size(); i++) {
                BoosterData.BoosterSpec b = out.boosters.get(i);
                if (b == null) continue;
                if (b.name == null || b.name.isBlank()) {
                    b.name = defaultEmitterName(out, b, i);
                }
            }
        }
        return out;
    }

    /**
     * A null source gives fresh settings with only enabled set to the given default; everything
     * else is copied field by field.
     */
    private static BoosterData.EmitterSettings copyEmitter(BoosterData.EmitterSettings s, boolean defaultEnabled) {
        BoosterData.EmitterSettings o = new BoosterData.EmitterSettings();
        o.enabled = defaultEnabled;
        if (s == null) return o;
        o.enabled = s.enabled;
        o.alpha = s.alpha;
        o.speedMult = s.speedMult;
        o.amountMult = s.amountMult;
        o.length = s.length;
        o.size = s.size;
        o.lifetimeMult = s.lifetimeMult;
        return o;
    }

    /**
     * Parses the file again only when its modification time changed or STORE is empty. An empty
     * STORE after a failed or empty read forces a re-parse on every call. A missing file empties
     * STORE and clears the unreadable flag, so the next save creates the file.
     */
    private static void loadAnyIfChanged() {
        try {
            Path f = file();
            if (!Files.exists(f)) {
                STORE.clear();
                lastLoadedModTime = -1L;
                unreadable = false;
                return;
            }

            long mod = 0L;
            // If the time cannot be read, 0 is used, which still compares against the last stored
            // value.
            try { mod = Files.getLastModifiedTime(f).toMillis(); } catch (Throwable ignored) { mod = 0L; }

            // If file hasn't changed since last load, skip re-parsing.
            if (mod == lastLoadedModTime && !STORE.isEmpty()) return;

            // Stored before parsing, so a parse that fills STORE is not repeated until the file
            // changes.
            lastLoadedModTime = mod;
            loadAny();
        } catch (Throwable ignored) {
            // Keep last store on error.
        }
    }

    /**
     * Fills STORE from the file and then normalizes it; see the note below on clearing and the
     * unreadable flag.
     */
    private static void loadAny() {
        // STORE is cleared before reading, so an unreadable or invalid file leaves STORE empty
        // instead of keeping its previous contents, and marks the file unreadable.
        STORE.clear();
        unreadable = false;
        try {
            Path f = file();
            if (!Files.exists(f)) return;
            // An empty or blank file is not marked unreadable, so saving may overwrite it.
            if (Files.size(f) <= 0) return;
            String json = Files.readString(f);
            if (json == null || json.isBlank()) return;

            JsonElement rootEl;
            try {
                rootEl = JsonParser.parseString(json);
            } catch (Throwable ignored) {
                unreadable = true;
                return;
            }
            if (rootEl == null || !rootEl.isJsonObject()) { unreadable = true; return; }
            JsonObject root = rootEl.getAsJsonObject();

            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // Keys are canonicalized, so "Jet.obj" and "Jet" land on one entry, and the one
                // put later replaces the earlier.
                String k = key(e.getKey());
                if (k.isEmpty()) continue;
                JsonElement v = e.getValue();
                // Entries whose value is not a JSON object are skipped here.
                if (v == null || !v.isJsonObject()) continue;
                BoosterData.ModelBoosterData md = readModelCompat(v.getAsJsonObject());
                STORE.put(k, md);
            }
            // A file in the first form (each model a list of [x, y, z] points) holds no object
            // read above; BoosterEditorStore reads it, and its keys are canonicalized here.
            if (STORE.isEmpty()) {
                Map<String, BoosterData.ModelBoosterData> first = new HashMap<>();
                BoosterEditorStore.loadAny(first, new WeakHashMap<>());
                first.forEach((raw, md) -> { if (!key(raw).isEmpty()) STORE.put(key(raw), md); });
            }
            // Normalizing runs for both layouts, so every entry gets names, channels and clamped
            // values.
            normalizeStore();
        } catch (Throwable ignored) {
            unreadable = true;
        }
    }

    /**
     * Reads one model object. A missing globalParticleSize becomes 1.0, non-object boosters are
     * skipped, and missing coordinates become 0.
     */
    private static BoosterData.ModelBoosterData readModelCompat(JsonObject o) {
        BoosterData.ModelBoosterData md = new BoosterData.ModelBoosterData();
        md.globalParticleSize = o.has("globalParticleSize") ? safeFloat(o.get("globalParticleSize"), 1.0f) : 1.0f;
        md.boosters = new ArrayList<>();

        if (o.has("boosters") && o.get("boosters").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("boosters");
            for (int i = 0; i < arr.size(); i++) {
                JsonElement be = arr.get(i);
                if (be == null || !be.isJsonObject()) continue;
                JsonObject bo = be.getAsJsonObject();

                float bx = safeFloat(bo.get("x"), 0f);
                float by = safeFloat(bo.get("y"), 0f);
                float bz = safeFloat(bo.get("z"), 0f);

                BoosterData.BoosterSpec bs = new BoosterData.BoosterSpec(bx,by,bz);
                // IMPORTANT: do NOT default missing names to a hardcoded string.
                // Let normalizeStore() assign a name based on order + uniqueness.
                bs.name = bo.has("name") ? safeString(bo.get("name")) : "";
                // A non-string or null name also becomes "", so normalizeStore names it.
                if (bs.name == null) bs.name = "";

                bs.flames = readEmitterCompat(bo.get("flames"), true);
                bs.smoke  = readEmitterCompat(bo.get("smoke"),  true);

                // EndRod channel supports the "endRod" object, the older "endRodEmitter"/"endRodEmitterSettings"
                // objects and a legacy boolean "endRod".
                // NOTE: End Rod defaults disabled; the legacy boolean only turns it on when it is true.
                JsonElement endRodObj = bo.get("endRod");
                // The object form is taken from "endRod", then "endRodEmitter", then
                // "endRodEmitterSettings".
                if (endRodObj == null || !endRodObj.isJsonObject()) endRodObj = bo.get("endRodEmitter");
                if (endRodObj == null || !endRodObj.isJsonObject()) endRodObj = bo.get("endRodEmitterSettings");

                boolean legacyEndRod = false;
                // {"endRod": true} alone gives fresh settings that are enabled. With {"endRod":
                // true, "endRodEmitter": {"enabled": false}} the object is read, and the true flag
                // then turns it on.
                if (bo.has("endRod") && bo.get("endRod").isJsonPrimitive()) {
                    // Only truthy when explicitly true.
                    legacyEndRod = safeBool(bo.get("endRod"));
                }

                BoosterData.EmitterSettings er;
                if (endRodObj != null && endRodObj.isJsonObject()) {
                    er = readEmitterCompat(endRodObj, false);
                    if (!er.enabled && legacyEndRod) er.enabled = true;
                } else {
                    er = new BoosterData.EmitterSettings();
                    er.enabled = legacyEndRod;
                }
                bs.endRod = er;

                md.boosters.add(bs);
            }
        }
        return md;
    }

    /**
     * Starts from fresh settings with the given enabled default and replaces only the fields
     * present. A bad value falls back to the neutral value before clamping, so "alpha": "x" reads
     * as 1.
     */
    private static BoosterData.EmitterSettings readEmitterCompat(JsonElement el, boolean defaultEnabled) {
        BoosterData.EmitterSettings s = new BoosterData.EmitterSettings();
        s.enabled = defaultEnabled;
        if (el == null || el.isJsonNull()) return s;
        if (!el.isJsonObject()) return s;

        JsonObject o = el.getAsJsonObject();
        if (o.has("enabled")) s.enabled = safeBool(o.get("enabled"));
        if (o.has("alpha")) s.alpha = clampF(safeFloat(o.get("alpha"), 1f), 0f, 1f);
        if (o.has("speedMult")) s.speedMult = clampI(safeInt(o.get("speedMult"), 0), -24, 24);
        if (o.has("amountMult")) s.amountMult = clampI(safeInt(o.get("amountMult"), 0), -24, 24);
        if (o.has("length")) s.length = clampF(safeFloat(o.get("length"), 1f), 0.05f, 20f);
        if (o.has("size")) s.size = clampF(safeFloat(o.get("size"), 1f), 0.05f, 16f);
        if (o.has("lifetimeMult")) s.lifetimeMult = clampI(safeInt(o.get("lifetimeMult"), 0), -24, 24);
        return s;
    }

    /**
     * Puts every loaded model in a usable state: a missing list, channels and names are filled in,
     * and a non-positive globalParticleSize becomes 1.0, with no upper bound checked here.
     */
    private static void normalizeStore() {
        for (Map.Entry<String, BoosterData.ModelBoosterData> e : STORE.entrySet()) {
            BoosterData.ModelBoosterData md = e.getValue();
            if (md == null) continue;
            if (md.boosters == null) md.boosters = new ArrayList<>();
            if (md.globalParticleSize <= 0f) md.globalParticleSize = 1.0f;
            for (int i = 0; i < md.boosters.size(); i++) {
                BoosterData.BoosterSpec b = md.boosters.get(i);
                if (b == null) continue;
                // Names go in list order, so each blank name can avoid numbers already used by the
                // ones before and after it.
                if (b.name == null || b.name.isBlank()) b.name = defaultEmitterName(md, b, i);
                if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
                if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
                if (b.endRod == null) { b.endRod = new BoosterData.EmitterSettings(); b.endRod.enabled = false; }
                clampEmitter(b.flames);
                clampEmitter(b.smoke);
                clampEmitter(b.endRod);
            }
        }
    }

    /**
     * Uses the same ranges as the setters and readEmitterCompat.
     */
    private static void clampEmitter(BoosterData.EmitterSettings s) {
        if (s == null) return;
        s.alpha = clampF(s.alpha, 0f, 1f);
        s.speedMult = clampI(s.speedMult, -24, 24);
        s.amountMult = clampI(s.amountMult, -24, 24);
        s.length = clampF(s.length, 0.05f, 20f);
        s.size = clampF(s.size, 0.05f, 16f);
        s.lifetimeMult = clampI(s.lifetimeMult, -24, 24);
    }

    /**
     * Rewrites the whole file from STORE with keys canonicalized again. Any I/O or serialization
     * error is dropped silently, leaving the edits only in memory.
     */
    private static void saveV2() {
        try {
            Path f = file();
            Files.createDirectories(f.getParent());

            JsonObject root = new JsonObject();
            for (Map.Entry<String, BoosterData.ModelBoosterData> entry : STORE.entrySet()) {
                String k = key(entry.getKey());
                if (k.isEmpty()) continue;

                BoosterData.ModelBoosterData md = entry.getValue();
                if (md == null) continue;
                if (md.boosters == null) md.boosters = new ArrayList<>();
                JsonObject mo = new JsonObject();
                mo.addProperty("globalParticleSize", md.globalParticleSize);
                JsonArray arr = new JsonArray();
                for (int i = 0; i < md.boosters.size(); i++) {
                    BoosterData.BoosterSpec b = md.boosters.get(i);
                    if (b == null) continue;
                    // A blank name is filled in on the stored object itself, not only in the
                    // output.
                    if (b.name == null || b.name.isBlank()) b.name = defaultEmitterName(md, b, i);
                    JsonObject bo = new JsonObject();
                    bo.addProperty("x", b.x);
                    bo.addProperty("y", b.y);
                    bo.addProperty("z", b.z);
                    bo.addProperty("name", b.name);
                    bo.add("flames", writeEmitter(b.flames));
                    bo.add("smoke",  writeEmitter(b.smoke));
                    // End rod is written as an object under "endRod", so the next read takes the
                    // object path and not the legacy boolean.
                    bo.add("endRod", writeEmitter(b.endRod));
                    arr.add(bo);
                }
                mo.add("boosters", arr);
                root.add(k, mo);
            }

            Files.writeString(f, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null channel is written with fresh settings, so every emitter in the file has all seven
     * fields.
     */
    private static JsonObject writeEmitter(BoosterData.EmitterSettings s) {
        if (s == null) s = new BoosterData.EmitterSettings();
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled);
        o.addProperty("alpha", s.alpha);
        o.addProperty("speedMult", s.speedMult);
        o.addProperty("amountMult", s.amountMult);
        o.addProperty("length", s.length);
        o.addProperty("size", s.size);
        o.addProperty("lifetimeMult", s.lifetimeMult);
        return o;
    }

    private static float clampF(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }
    private static int clampI(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

    /**
     * Each safe reader returns its fallback for null, JSON null, arrays or objects, and for values
     * Gson cannot convert.
     */
    private static float safeFloat(JsonElement e, float def) {
        try {
            if (e == null || e.isJsonNull()) return def;
            if (!e.isJsonPrimitive()) return def;
            return e.getAsFloat();
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static int safeInt(JsonElement e, int def) {
        try {
            if (e == null || e.isJsonNull()) return def;
            if (!e.isJsonPrimitive()) return def;
            return e.getAsInt();
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * Gson reads a non-boolean primitive through its string, so only text equal to "true", in any
     * case, gives true; 1 and "yes" give false.
     */
    private static boolean safeBool(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return false;
            if (!e.isJsonPrimitive()) return false;
            return e.getAsBoolean();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null, not "", on failure; readModelCompat turns that into "".
     */
    private static String safeString(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return null;
            if (!e.isJsonPrimitive()) return null;
            return e.getAsString();
        } catch (Throwable ignored) {
            return null;
        }
    }

}
