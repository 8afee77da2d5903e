/*
 * Spawns flame, smoke and trail particles behind each booster point of a model, with booster
 * positions and per-emitter settings read from config/jetely_boosters.json under mc.field_1697.
 * renderForModelBaseWorld builds a model-to-world matrix, checks config switches (one set for the
 * local player's own origin, another for others), refreshes the shared MODELS map through
 * loadIfNeeded, and hands each booster's world position and the model's forward vector to
 * emitFlames, emitSmoke and emitEndRod. renderForModelDataPreview takes the data and matrix
 * directly and skips every switch. Each emitter derives count, speed, jitter and spawn distance
 * from throttle, then adjusts each spawned particle through applyAlphaScaleLifetimeInternal.
 */
package me.elroto.jetely.render;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.mixin.ParticleAccessor;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Pure client-side particle effects for afterburners.
 * Configurable and config-file driven (config/jetely_boosters.json).
 */
public final class AfterburnerRenderer {
    /**
     * Maps each model's JSON object onto BoosterData.ModelBoosterData in loadIfNeeded.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Wall-clock time of the last reload check; starting at 0 makes the first call check the file.
     */
    private static long lastLoadMs = 0L;
    /**
     * Modification time of the last file read; starting at -1 makes the first existing file get
     * read.
     */
    private static long lastFileStamp = -1L;

    /**
     * model basename -> data
     */
    private static final Map<String, BoosterData.ModelBoosterData> MODELS = new HashMap<>();

    private AfterburnerRenderer() {}

    /**
     * Real-world rendering path.
     *
     * You pass the model origin in world coordinates + rotation + a model->world transform (usually same as your main renderer),
     * so we don't need camera-relative math here.
     */
    public static void renderForModelBaseWorld(
            String modelBase,
            float tickDelta,
            float throttle,
            boolean isElytra,
            class_243 originWorld,
            float yawDeg,
            float pitchDeg,
            float rollDeg,
            float[] offset,
            float[] rotation,
            float scale
    ) {
        // Returns without spawning when the client or its world field_1687 is absent, since
        // emitters draw randomness from that world.
        var mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;

        Config cfg = Config.get();
        if (cfg == null || cfg.general == null) return;
        if (!cfg.general.enabled) return;
        if (!cfg.general.particlesEnabled) return;
        if (originWorld == null) return;

        // Uses the same key form that loadIfNeeded stores, so a path or namespaced id matches the
        // bare name used in the file.
        String baseKey = canonicalKey(modelBase);
        if (baseKey.isEmpty()) return;

        // Decides which switch set applies: the plain fields for the player's own origin, the
        // ...Others fields for anyone else.
        boolean isSelf = isSelfOrigin(mc, originWorld, tickDelta);

        boolean allowRedFire;
        boolean allowBlueFire;
        boolean allowAirTrails;
        boolean allowSmoke;

        if (isSelf) {
            // getBool reads these by reflection, so if Config.general lacks such a field the
            // switch counts as on.
            allowRedFire = getBool(cfg.general, "particlesRedFire", true);
            allowBlueFire = getBool(cfg.general, "particlesBlueFire", true);
            allowAirTrails = getBool(cfg.general, "particlesAirTrails", true);
            allowSmoke = getBool(cfg.general, "particlesSmoke", true);
        } else {
            // Other players' boosters show only when particlesApplyToOthers is set; a missing
            // field counts as off.
            boolean applyOthers = getBool(cfg.general, "particlesApplyToOthers", false);
            if (!applyOthers) return;

            allowRedFire = getBool(cfg.general, "particlesRedFireOthers", true);
            allowBlueFire = getBool(cfg.general, "particlesBlueFireOthers", true);
            allowAirTrails = getBool(cfg.general, "particlesAirTrailsOthers", true);
            allowSmoke = getBool(cfg.general, "particlesSmokeOthers", true);
        }

        // With all four types off there is nothing to spawn, so the file is not even checked.
        if (!allowRedFire && !allowBlueFire && !allowAirTrails && !allowSmoke) return;

        // Throttle at or below 0.01 spawns nothing; for example 0.005 returns here, and values
        // above 1 act as 1.
        float thr = clamp(throttle, 0f, 1f);
        if (thr <= 0.01f) return;

        // Rate-limited, so a file edit can take about a second to show up in MODELS.
        loadIfNeeded(mc);
        BoosterData.ModelBoosterData data = MODELS.get(baseKey);
        if (data == null || data.boosters == null || data.boosters.isEmpty()) return;

        class_702 pm = mc.field_1713;

        // An offset is used only when it has all three components, otherwise it is zero; only the
        // Y entry of rotation is read.
        float ox = (offset != null && offset.length >= 3) ? offset[0] : 0f;
        float oy = (offset != null && offset.length >= 3) ? offset[1] : 0f;
        float oz = (offset != null && offset.length >= 3) ? offset[2] : 0f;
        float ry = (rotation != null && rotation.length >= 2) ? rotation[1] : 0f;

        // Applied to a point right to left: scale, the extra Y rotation, the offset, then roll,
        // pitch and yaw, then translation to originWorld; the offset is therefore turned by
        // yaw/pitch/roll but not multiplied by scale.
        Matrix4f modelToWorld = new Matrix4f()
                .translation((float) originWorld.field_1352, (float) originWorld.field_1351, (float) originWorld.field_1350)
                .rotateY((float) Math.toRadians(yawDeg))
                .rotateX((float) Math.toRadians(pitchDeg))
                .rotateZ((float) Math.toRadians(rollDeg))
                .translate(ox, oy, oz)
                .rotateY((float) Math.toRadians(ry))
                .scale(scale);

        // Model -Z, transformed as a direction, counts as forward; every emitter pushes particles
        // the opposite way.
        Vector3f fwd = forwardVector(modelToWorld);

        float globalSize = clamp(data.globalParticleSize, 0.05f, 16f);

        for (BoosterData.BoosterSpec b : data.boosters) {
            if (b == null) continue;

            // w = 1 keeps the translation, so a booster at (0,0,0) lands on originWorld plus the
            // rotated offset.
            Vector4f w = new Vector4f(b.x, b.y, b.z, 1f).mul(modelToWorld);
            double wx = w.x;
            double wy = w.y;
            double wz = w.z;

            // Fallbacks cover data that skipped normalizeData; unlike normalizeData, a missing
            // endRod here gets an enabled default.
            BoosterData.EmitterSettings flames = (b.flames != null) ? b.flames : new BoosterData.EmitterSettings();
            BoosterData.EmitterSettings smoke = (b.smoke != null) ? b.smoke : new BoosterData.EmitterSettings();
            BoosterData.EmitterSettings endRod = (b.endRod != null) ? b.endRod : new BoosterData.EmitterSettings();

            emitFlames(pm, mc, wx, wy, wz, fwd, thr, flames, globalSize, allowBlueFire, allowRedFire);
            emitSmoke(pm, mc, wx, wy, wz, fwd, thr, smoke, globalSize, allowSmoke);
            emitEndRod(pm, mc, wx, wy, wz, fwd, thr, endRod, globalSize, allowAirTrails);
        }
    }

    /**
     * Preview rendering path.
     *
     * This variant always renders (ignores config/self-vs-other gates).
     */
    public static void renderForModelDataPreview(
            class_310 mc,
            BoosterData.ModelBoosterData data,
            float throttle,
            class_243 originWorld,
            Matrix4f modelToWorld
    ) {
        // originWorld is only null-checked; booster positions come entirely from the supplied
        // modelToWorld.
        if (mc == null || mc.field_1687 == null) return;
        if (data == null || data.boosters == null || data.boosters.isEmpty()) return;
        if (originWorld == null || modelToWorld == null) return;

        float thr = clamp(throttle, 0f, 1f);
        if (thr <= 0.01f) return;

        class_702 pm = mc.field_1713;
        Vector3f fwd = forwardVector(modelToWorld);
        // Clamping here bounds the size even for data that never went through normalizeData.
        float globalSize = clamp(data.globalParticleSize, 0.05f, 16f);

        for (BoosterData.BoosterSpec b : data.boosters) {
            if (b == null) continue;

            Vector4f w = new Vector4f(b.x, b.y, b.z, 1f).mul(modelToWorld);
            double wx = w.x;
            double wy = w.y;
            double wz = w.z;

            BoosterData.EmitterSettings flames = (b.flames != null) ? b.flames : new BoosterData.EmitterSettings();
            BoosterData.EmitterSettings smoke = (b.smoke != null) ? b.smoke : new BoosterData.EmitterSettings();
            BoosterData.EmitterSettings endRod = (b.endRod != null) ? b.endRod : new BoosterData.EmitterSettings();

            emitFlames(pm, mc, wx, wy, wz, fwd, thr, flames, globalSize, true, true);
            emitSmoke(pm, mc, wx, wy, wz, fwd, thr, smoke, globalSize, true);
            emitEndRod(pm, mc, wx, wy, wz, fwd, thr, endRod, globalSize, true);
        }
    }

    // -------------------------------------------------------------------------
    // Public helpers
    // -------------------------------------------------------------------------

    public static void applyAlphaScaleLifetime(class_703 p, float alpha, float scale, int lifetimeMult) {
        // Public entry to the same clamping and particle adjustment the emitters apply.
        applyAlphaScaleLifetimeInternal(p, alpha, scale, lifetimeMult);
    }

    /**
     * Turns a step count into a factor: 0 gives 1, 2 gives 3, -1 gives -2; with steps clamped to
     * -24..24 the factor lies in -25..25.
     */
    public static double speedMultiplier(int v) {
        if (v == 0) return 1.0;
        if (v > 0) return 1.0 + v;
        // -1 => -2, -2 => -3, ... (reverses direction)
        return -(1.0 + Math.abs(v));
    }

    /**
     * 0 gives 1, 3 gives 4, -3 gives 1/4; the factor stays positive, so low values shrink particle
     * counts, possibly rounding them to zero, but never make them negative.
     */
    public static double amountMultiplier(int v) {
        if (v == 0) return 1.0;
        if (v > 0) return 1.0 + v;
        return 1.0 / (1.0 + Math.abs(v));
    }

    /**
     * Same mapping as amountMultiplier: positive steps lengthen lifetime, negative ones divide it,
     * e.g. -1 halves it.
     */
    public static double lifeMultiplier(int v) {
        if (v == 0) return 1.0;
        if (v > 0) return 1.0 + v;
        return 1.0 / (1.0 + Math.abs(v));
    }

    /**
     * w = 0 drops translation, so only rotation and scale affect the vector, and normalizing
     * removes the scale; a degenerate matrix such as zero scale falls back to -Z.
     */
    public static Vector3f forwardVector(Matrix4f modelToWorld) {
        Vector4f fwd4 = new Vector4f(0f, 0f, -1f, 0f).mul(modelToWorld);
        Vector3f fwd = new Vector3f(fwd4.x, fwd4.y, fwd4.z);
        if (fwd.lengthSquared() < 1e-6f) fwd.set(0f, 0f, -1f);
        fwd.normalize();
        return fwd;
    }

    /**
     * Example: "pack:models/Jet.OBJ" keeps "Jet.OBJ" after the last slash, has no colon left, and
     * loses its extension to become "Jet"; case is kept, only the extension test ignores it. Null
     * or blank input gives "", and a trailing slash or colon leaves the string uncut.
     */
    private static String canonicalKey(String b) {
        if (b == null) return "";
        String s = b.trim();
        if (s.isEmpty()) return "";

        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        if (slash >= 0 && slash + 1 < s.length()) s = s.substring(slash + 1);

        int colon = s.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < s.length()) s = s.substring(colon + 1);

        String lower = s.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".obj")) s = s.substring(0, s.length() - 4);
        else if (lower.endsWith(".mtl")) s = s.substring(0, s.length() - 4);
        else if (lower.endsWith(".json")) s = s.substring(0, s.length() - 5);

        return s.trim();
    }

    /**
     * Counts as self when the origin lies within 0.1 blocks horizontally (0.01 squared) and within
     * 2.5 blocks vertically of the player's y + 1, his position interpolated by tickDelta as the
     * origin is. Any exception counts as not self.
     */
    private static boolean isSelfOrigin(class_310 mc, class_243 originWorld, float tickDelta) {
        try {
            if (mc.field_1724 == null || originWorld == null) return false;

            class_243 pos = mc.field_1724.method_30950(tickDelta);
            double dx = pos.field_1352 - originWorld.field_1352;
            double dz = pos.field_1350 - originWorld.field_1350;
            double dy = (pos.field_1351 + 1.0) - originWorld.field_1351;

            return (dx * dx + dz * dz) < 0.01 && Math.abs(dy) < 2.5;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void emitFlames(
            class_702 pm,
            class_310 mc,
            double x, double y, double z,
            Vector3f fwd,
            float throttle,
            BoosterData.EmitterSettings s,
            float globalSize,
            boolean allowBlueFire,
            boolean allowRedFire
    ) {
        // Returns before any random draw when the emitter is off or neither fire type is allowed.
        if (s == null || !s.enabled) return;
        if (!allowRedFire && !allowBlueFire) return;

        double speedMult = speedMultiplier(s.speedMult);
        double amountMult = amountMultiplier(s.amountMult);
        double lifeMult = lifeMultiplier(s.lifetimeMult);

        float alpha = clamp(s.alpha, 0f, 1f);
        // globalSize multiplies after the per-emitter clamp, so the product can reach 16 × 16 =
        // 256, the cap the particle helper applies.
        float particleScale = clamp(s.size, 0.05f, 16f) * globalSize;
        float len = clamp(s.length, 0.05f, 20f);

        int base = 6;
        // Throttle 1 with amountMult 0 gives 6 × 1 × 1 = 6; throttle 0.02 gives 6 × 0.412 ≈ 2.47,
        // rounded to 2; amountMult -24 at full throttle gives 6/25 = 0.24, rounded to 0, so
        // nothing spawns.
        int amt = (int)Math.round(base * amountMult * (0.4 + 0.6 * throttle));
        if (amt <= 0) return;

        double minSpeed = 0.06;
        double maxSpeed = 0.22;
        // At throttle 0.5 and speedMult 0: 0.06 + 0.16 × 0.5 = 0.14; a negative speedMult makes
        // this negative and sends particles forward instead.
        double speed = (minSpeed + (maxSpeed - minSpeed) * throttle) * speedMult;

        double dx = -fwd.x * speed;
        double dy = -fwd.y * speed;
        double dz = -fwd.z * speed;

        // Jitter per axis spans the full spread width centered on the point: 0.06 at zero
        // throttle, narrowing to 0.03 at full.
        double spread = 0.03 + 0.03 * (1.0 - throttle);
        // Spawn points fall on a line behind the booster from 0 to spawnLen, which covers 55% of
        // the length at zero throttle and all of it at full.
        double spawnLen = len * (0.55 + 0.45 * throttle);

        int lifeMultI = (int)Math.round((lifeMult - 1.0) * 10.0);
        if (lifeMultI > 24) lifeMultI = 24;
        if (lifeMultI < -24) lifeMultI = -24;

        // Each iteration draws four values from the world's random source field_9229: three for
        // jitter and one for the distance behind the booster.
        for (int i = 0; i < amt; i++) {
            double ox = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oy = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oz = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;

            double t = mc.field_1687.field_9229.method_43058() * spawnLen;
            double sx = x + (-fwd.x * t) + ox;
            double sy = y + (-fwd.y * t) + oy;
            double sz = z + (-fwd.z * t) + oz;

            class_703 redFire = null, redFireSecond = null;
            // Red fire spawns one particle per iteration, plus a second copy at 85% velocity when
            // method_43048(2) returns 0.
            if (allowRedFire) {
                redFire = pm.method_3056(class_2398.field_11240, sx, sy, sz, dx, dy, dz);
                if (mc.field_1687.field_9229.method_43048(2) == 0) {
                    redFireSecond = pm.method_3056(class_2398.field_11240, sx, sy, sz, dx * 0.85, dy * 0.85, dz * 0.85);
                }
            }
            // Blue fire is chosen independently of red, so it still appears with red off; its
            // random draw happens only when blue is allowed.
            if (allowBlueFire && mc.field_1687.field_9229.method_43048(3) == 0) {
                class_703 blue = pm.method_3056(class_2398.field_22246, sx, sy, sz, dx * 0.95, dy * 0.95, dz * 0.95);
                applyAlphaScaleLifetimeInternal(blue, alpha, particleScale * 0.95f, lifeMultI);
            }

            // A null from method_3056, such as when red fire is off, is skipped inside the helper.
            applyAlphaScaleLifetimeInternal(redFire, alpha, particleScale, lifeMultI);
            applyAlphaScaleLifetimeInternal(redFireSecond, alpha, particleScale, lifeMultI);
        }
    }

    private static void emitSmoke(
            class_702 pm,
            class_310 mc,
            double x, double y, double z,
            Vector3f fwd,
            float throttle,
            BoosterData.EmitterSettings s,
            float globalSize,
            boolean allowSmoke
    ) {
        // The type switch is checked first, so a disabled switch returns even when the settings
        // are null.
        if (!allowSmoke) return;
        if (s == null || !s.enabled) return;

        double speedMult = speedMultiplier(s.speedMult);
        double amountMult = amountMultiplier(s.amountMult);
        double lifeMult = lifeMultiplier(s.lifetimeMult);

        float alpha = clamp(s.alpha, 0f, 1f);
        float particleScale = clamp(s.size, 0.05f, 16f) * globalSize;
        float len = clamp(s.length, 0.05f, 20f);

        int base = 4;
        // Throttle 0.5 gives 4 × (0.3 + 0.35) = 2.6, rounded to 3 smoke particles per booster.
        int amt = (int)Math.round(base * amountMult * (0.3 + 0.7 * throttle));
        if (amt <= 0) return;

        double minSpeed = 0.02;
        double maxSpeed = 0.08;
        double speed = (minSpeed + (maxSpeed - minSpeed) * throttle) * speedMult;

        double dx = -fwd.x * speed;
        double dy = -fwd.y * speed;
        double dz = -fwd.z * speed;

        // Smoke jitter runs from 0.12 at zero throttle down to 0.06 at full, wider than flames,
        // and starts from 75% of the length rather than 55%.
        double spread = 0.06 + 0.06 * (1.0 - throttle);
        double spawnLen = len * (0.75 + 0.25 * throttle);

        int lifeMultI = (int)Math.round((lifeMult - 1.0) * 10.0);
        if (lifeMultI > 24) lifeMultI = 24;
        if (lifeMultI < -24) lifeMultI = -24;

        for (int i = 0; i < amt; i++) {
            double ox = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oy = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oz = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;

            double t = mc.field_1687.field_9229.method_43058() * spawnLen;
            double sx = x + (-fwd.x * t) + ox;
            double sy = y + (-fwd.y * t) + oy;
            double sz = z + (-fwd.z * t) + oz;

            // The main smoke particle gets full velocity; an extra one, spawned when
            // method_43048(4) returns 0, moves at 70% and is drawn at 1.1× against the main one's
            // 1.2×.
            class_703 smokeMain = pm.method_3056(class_2398.field_11251, sx, sy, sz, dx, dy, dz);

            class_703 smokeExtra = null;
            if (mc.field_1687.field_9229.method_43048(4) == 0) {
                smokeExtra = pm.method_3056(class_2398.field_17430, sx, sy, sz, dx * 0.7, dy * 0.7, dz * 0.7);
            }

            applyAlphaScaleLifetimeInternal(smokeMain, alpha, particleScale * 1.2f, lifeMultI);
            applyAlphaScaleLifetimeInternal(smokeExtra, alpha, particleScale * 1.1f, lifeMultI);
        }
    }

    private static void emitEndRod(
            class_702 pm,
            class_310 mc,
            double x, double y, double z,
            Vector3f fwd,
            float throttle,
            BoosterData.EmitterSettings s,
            float globalSize,
            boolean allowAirTrails
    ) {
        if (!allowAirTrails) return;
        if (s == null || !s.enabled) return;

        double speedMult = speedMultiplier(s.speedMult);
        double amountMult = amountMultiplier(s.amountMult);
        double lifeMult = lifeMultiplier(s.lifetimeMult);

        float alpha = clamp(s.alpha, 0f, 1f);
        float particleScale = clamp(s.size, 0.05f, 16f) * globalSize;
        float len = clamp(s.length, 0.05f, 20f);

        int base = 2;
        // Throttle 1 gives 2 particles; throttle 0.02 gives 2 × 0.363 ≈ 0.73, which still rounds
        // to 1.
        int amt = (int)Math.round(base * amountMult * (0.35 + 0.65 * throttle));
        if (amt <= 0) return;

        double minSpeed = 0.02;
        double maxSpeed = 0.11;
        double speed = (minSpeed + (maxSpeed - minSpeed) * throttle) * speedMult;

        double dx = -fwd.x * speed;
        double dy = -fwd.y * speed;
        double dz = -fwd.z * speed;

        double spread = 0.04 + 0.04 * (1.0 - throttle);
        // Spawn distance barely follows throttle here: 90% of the length at zero, 100% at full.
        double spawnLen = len * (0.9 + 0.1 * throttle);

        int lifeMultI = (int)Math.round((lifeMult - 1.0) * 10.0);
        if (lifeMultI > 24) lifeMultI = 24;
        if (lifeMultI < -24) lifeMultI = -24;

        for (int i = 0; i < amt; i++) {
            double ox = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oy = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;
            double oz = (mc.field_1687.field_9229.method_43058() - 0.5) * spread;

            double t = mc.field_1687.field_9229.method_43058() * spawnLen;
            double sx = x + (-fwd.x * t) + ox;
            double sy = y + (-fwd.y * t) + oy;
            double sz = z + (-fwd.z * t) + oz;

            // One particle per iteration, drawn at 0.9 of the emitter scale.
            class_703 p = pm.method_3056(class_2398.field_11207, sx, sy, sz, dx, dy, dz);
            applyAlphaScaleLifetimeInternal(p, alpha, particleScale * 0.9f, lifeMultI);
        }
    }

    private static void loadIfNeeded(class_310 mc) {
        if (mc == null) return;

        long now = System.currentTimeMillis();
        // The time is recorded before any file check, so a missing or unreadable file is also
        // retried at most once a second.
        if (now - lastLoadMs < 1000L) return;
        lastLoadMs = now;

        try {
            // Resolves <mc.field_1697>/config/jetely_boosters.json; a missing file leaves whatever
            // MODELS already held.
            Path file = mc.field_1697.toPath().resolve("config").resolve("jetely_boosters.json");
            if (!Files.exists(file)) return;

            // The stamp is recorded before parsing, so a file that fails to parse is not read
            // again until it is modified, and MODELS keeps its old content meanwhile.
            long stamp = Files.getLastModifiedTime(file).toMillis();
            if (stamp == lastFileStamp) return;
            lastFileStamp = stamp;

            String json = Files.readString(file);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            Map<String, BoosterData.ModelBoosterData> out = new HashMap<>();
            // Top-level keys are canonicalized like lookups; non-object values are skipped, and a
            // key that collides after canonicalizing replaces the earlier entry.
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                String key = canonicalKey(e.getKey());
                if (key.isEmpty()) continue;
                JsonElement v = e.getValue();
                if (!v.isJsonObject()) continue;

                BoosterData.ModelBoosterData data = GSON.fromJson(v, BoosterData.ModelBoosterData.class);
                if (data == null) continue;
                normalizeData(data);
                out.put(key, data);
            }

            // MODELS changes only after the whole file has parsed, so an exception anywhere above
            // leaves the previous map in place.
            MODELS.clear();
            MODELS.putAll(out);
        } catch (Throwable ignored) {
        }
    }

    private static void normalizeData(BoosterData.ModelBoosterData d) {
        if (d == null) return;
        // Repairs nulls so the render paths can read every list and settings object without
        // checks.
        if (d.boosters == null) d.boosters = new ArrayList<>();
        d.globalParticleSize = clamp(d.globalParticleSize, 0.05f, 16f);

        for (int i = 0; i < d.boosters.size(); i++) {
            BoosterData.BoosterSpec b = d.boosters.get(i);
            if (b == null) {
                // A null list slot becomes a booster at the model origin with default settings.
                d.boosters.set(i, new BoosterData.BoosterSpec(0f, 0f, 0f));
                b = d.boosters.get(i);
            }
            if (b.name == null) b.name = "";
            if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
            if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
            // A missing endRod emitter is added switched off, whereas missing flames and smoke
            // come back enabled.
            if (b.endRod == null) {
                b.endRod = new BoosterData.EmitterSettings();
                b.endRod.enabled = false;
            }

            clampEmitter(b.flames);
            clampEmitter(b.smoke);
            clampEmitter(b.endRod);
        }
    }

    /**
     * Same ranges the emitters clamp to at spawn time; the step limits keep speed factors within
     * ±25 and amount and lifetime factors between 1/25 and 25.
     */
    private static void clampEmitter(BoosterData.EmitterSettings s) {
        if (s == null) return;
        s.alpha = clamp(s.alpha, 0f, 1f);
        s.speedMult = clampI(s.speedMult, -24, 24);
        s.amountMult = clampI(s.amountMult, -24, 24);
        s.length = clamp(s.length, 0.05f, 20f);
        s.size = clamp(s.size, 0.05f, 16f);
        s.lifetimeMult = clampI(s.lifetimeMult, -24, 24);
    }

    private static void applyAlphaScaleLifetimeInternal(class_703 p, float alpha, float scale, int lifetimeMult) {
        // A null appears whenever method_3056 returned no particle, so it is ignored rather than
        // treated as an error.
        if (p == null) return;

        final float a = clamp(alpha, 0f, 1f);
        final float s = clamp(scale, 0.05f, 256f);
        final int lm = clampI(lifetimeMult, -24, 24);

        // Alpha
        try {
            // Alpha is set only through ParticleAccessor, on particles that implement it; other
            // particles keep their own alpha.
            if (p instanceof ParticleAccessor pa) {
                pa.jetely$setAlpha(a);
            }
        } catch (Throwable ignored) {}

        // Scale
        try {
            // Each adjustment sits in its own try, so a failing scale call still lets the lifetime
            // change run.
            p.method_3087(s);
        } catch (Throwable ignored) {}

        // Lifetime multiplier: scale the particle's age limit.
        double mult = lifeMultiplier(lm);
        // A factor of 1, from lm = 0, leaves the lifetime untouched.
        if (Math.abs(mult - 1.0) > 1e-6) {
            try {
                int base = p.method_3082();
                if (base > 0) {
                    // Example: base 20 with lm = -3 (factor 1/4) gives 5; a result rounding to 0
                    // becomes 1, and a base of 0 or less is left as is.
                    int scaled = (int)Math.max(1L, Math.round(base * mult));
                    p.method_3077(scaled);
                }
            } catch (Throwable ignored) {}
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static boolean getBool(Object obj, String field, boolean fallback) {
        // Looks the name up only among fields declared on obj's own class, so inherited fields,
        // fields that are not primitive boolean, and absent names all yield fallback.
        try {
            if (obj == null || field == null || field.isEmpty()) return fallback;
            Field f = obj.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.getBoolean(obj);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns a when v is below a and b when above; NaN fails both tests and comes back unchanged.
     */
    private static float clamp(float v, float a, float b) {
        return v < a ? a : (v > b ? b : v);
    }

    private static int clampI(int v, int a, int b) {
        return v < a ? a : (v > b ? b : v);
    }
}
