package me.elroto.jetely.config;

import java.util.List;
import java.util.function.BooleanSupplier;

import me.elroto.jetely.client.BoosterEditorScreen;
import me.elroto.jetely.util.AssetScanner;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Settings screen opened from Mod Menu. Toggles write to Config as soon as they are pressed; the
 * number fields are written to the selected model's settings when the model changes, when the
 * Booster Editor opens and on Done. Done also saves the file.
 */
public final class ConfigScreen extends class_437 {
    private static final int BTN_W = 150;
    private static final int BTN_H = 20;
    private static final int GAP = 4;
    private static final int FIELD_H = 18;

    private final class_437 parent;

    private class_342 scaleField;
    private class_342 offsetXField;
    private class_342 offsetYField;
    private class_342 offsetZField;
    private class_342 rotationYField;
    private class_342 cameraDistanceField;
    private class_342 cameraHeightField;

    /**
     * Grid used by addToggle and addField: left edge, column count and the top of the grid.
     */
    private int gridX;
    private int gridCols;
    private int gridTop;

    private ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Jetely"));
        this.parent = parent;
    }

    public static ConfigScreen open(class_437 parent) {
        return new ConfigScreen(parent);
    }

    /**
     * Setter half of a toggle; the getter is a BooleanSupplier.
     */
    private interface BoolSetter {
        void set(boolean value);
    }

    protected void method_25426() {
        Config cfg = Config.get();
        int pad = 8;

        // Up to four 150 px columns, fewer when the screen is narrow; the grid is centred.
        gridCols = Math.max(1, Math.min(4, (field_22789 - 2 * pad + GAP) / (BTN_W + GAP)));
        int gridW = gridCols * BTN_W + (gridCols - 1) * GAP;
        gridX = (field_22789 - gridW) / 2;

        // The title is drawn at y = 8 in method_25394; the model button sits below it, full grid
        // width.
        int modelY = pad + field_22793.field_2127 + 5;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(modelLabel()),
                b -> {
                    // The old model's fields are committed before the selection changes, then
                    // refilled from the new model.
                    commitFields();
                    cycleModel();
                    b.method_25355(class_2561.method_43470(modelLabel()));
                    fillFields();
                }
        ).method_46434(gridX, modelY, gridW, BTN_H).method_46431());

        // Toggles, 24 px apart in rows of gridCols.
        gridTop = modelY + BTN_H + GAP;
        int slot = 0;
        addToggle(slot++, "Enabled", () -> cfg.general.enabled, v -> cfg.general.enabled = v);
        addToggle(slot++, "Chase Camera", () -> cfg.general.useChaseCamera, v -> cfg.general.useChaseCamera = v);
        addToggle(slot++, "Particles", () -> cfg.general.particlesEnabled, v -> cfg.general.particlesEnabled = v);
        addToggle(slot++, "Apply To Others", () -> cfg.general.particlesApplyToOthers, v -> cfg.general.particlesApplyToOthers = v);
        addToggle(slot++, "Red Fire", () -> cfg.general.particlesRedFire, v -> cfg.general.particlesRedFire = v);
        addToggle(slot++, "Blue Fire", () -> cfg.general.particlesBlueFire, v -> cfg.general.particlesBlueFire = v);
        addToggle(slot++, "Air Trails", () -> cfg.general.particlesAirTrails, v -> cfg.general.particlesAirTrails = v);
        addToggle(slot++, "Smoke", () -> cfg.general.particlesSmoke, v -> cfg.general.particlesSmoke = v);
        addToggle(slot++, "Others Red Fire", () -> cfg.general.particlesRedFireOthers, v -> cfg.general.particlesRedFireOthers = v);
        addToggle(slot++, "Others Blue Fire", () -> cfg.general.particlesBlueFireOthers, v -> cfg.general.particlesBlueFireOthers = v);
        addToggle(slot++, "Others Air Trails", () -> cfg.general.particlesAirTrailsOthers, v -> cfg.general.particlesAirTrailsOthers = v);
        addToggle(slot++, "Others Smoke", () -> cfg.general.particlesSmokeOthers, v -> cfg.general.particlesSmokeOthers = v);
        addToggle(slot++, "Hide Player Model", () -> cfg.elytra.hidePlayerModelWhileFlying, v -> cfg.elytra.hidePlayerModelWhileFlying = v);
        addToggle(slot++, "Hide TNT Minecart", () -> cfg.tnt.hideVanilla, v -> cfg.tnt.hideVanilla = v);
        addToggle(slot++, "Backface Culling", () -> cfg.perf.preferBackfaceCulling, v -> cfg.perf.preferBackfaceCulling = v);
        addToggle(slot++, "No-Cull Fallback", () -> cfg.perf.allowNoCullFallback, v -> cfg.perf.allowNoCullFallback = v);

        // Number fields start 8 px below the last toggle row. Each row is a label line, 3 px, an
        // 18 px field and 6 px of space.
        int toggleRows = (slot + gridCols - 1) / gridCols;
        int fieldsTop = gridTop + toggleRows * (BTN_H + GAP) + 4;
        int fieldSlot = 0;
        scaleField = addField(fieldsTop, fieldSlot++, "Scale");
        offsetXField = addField(fieldsTop, fieldSlot++, "Offset X");
        offsetYField = addField(fieldsTop, fieldSlot++, "Offset Y");
        offsetZField = addField(fieldsTop, fieldSlot++, "Offset Z");
        rotationYField = addField(fieldsTop, fieldSlot++, "Rotation Y");
        cameraDistanceField = addField(fieldsTop, fieldSlot++, "Camera Distance");
        cameraHeightField = addField(fieldsTop, fieldSlot++, "Camera Height");
        fillFields();

        // Bottom row: Booster Editor left of centre, Done right of it.
        int bottomY = field_22790 - BTN_H - pad;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Booster Editor"),
                b -> {
                    commitFields();
                    // The editor's Done sets this screen again, and method_25426 rebuilds it from
                    // Config.
                    BoosterEditorScreen.open(this, Config.get().elytra.selectedModel);
                }
        ).method_46434(field_22789 / 2 - BTN_W - GAP / 2, bottomY, BTN_W, BTN_H).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Done"),
                b -> this.method_25419()
        ).method_46434(field_22789 / 2 + GAP / 2, bottomY, BTN_W, BTN_H).method_46431());
    }

    /**
     * Adds one On/Off button at the given grid slot. Pressing it flips the value through the setter
     * and relabels the button from the getter.
     */
    private void addToggle(int slot, String name, BooleanSupplier get, BoolSetter set) {
        int x = gridX + (slot % gridCols) * (BTN_W + GAP);
        int y = gridTop + (slot / gridCols) * (BTN_H + GAP);
        this.method_37063(class_4185.method_46430(
                toggleText(name, get.getAsBoolean()),
                b -> {
                    set.set(!get.getAsBoolean());
                    b.method_25355(toggleText(name, get.getAsBoolean()));
                }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
    }

    private static class_2561 toggleText(String name, boolean on) {
        return class_2561.method_43470(name + ": " + (on ? "On" : "Off"));
    }

    /**
     * Adds one number field at the given grid slot below top, leaving room for its label above.
     */
    private class_342 addField(int top, int slot, String name) {
        int labelH = field_22793.field_2127;
        int rowStep = labelH + 3 + FIELD_H + 6;
        int x = gridX + (slot % gridCols) * (BTN_W + GAP);
        int y = top + (slot / gridCols) * rowStep + labelH + 3;
        class_342 f = new class_342(field_22793, x, y, BTN_W, FIELD_H, class_2561.method_43470(name));
        f.method_1880(16);
        return this.method_37063(f);
    }

    private static String modelLabel() {
        String sel = Config.get().elytra.selectedModel;
        return "Model: " + (sel == null || sel.isBlank() ? "None" : sel);
    }

    /**
     * Moves selectedModel to the next scanned model. A model not in the list moves to the first;
     * an empty list changes nothing.
     */
    private static void cycleModel() {
        List<String> bases = AssetScanner.getModelBases();
        if (bases.isEmpty()) return;
        String cur = Config.get().elytra.selectedModel;
        // The list from getModelBases rejects indexOf(null), so null is checked first.
        int idx = cur == null ? -1 : bases.indexOf(cur);
        Config.get().elytra.selectedModel = bases.get((idx + 1) % bases.size());
    }

    /**
     * Shows the selected model's settings in the fields.
     */
    private void fillFields() {
        Config.ModelSettings m = Config.get().elytra.getPerModel(Config.get().elytra.selectedModel);
        scaleField.method_1852(BoosterEditorScreen.trimFloat(m.scale));
        offsetXField.method_1852(BoosterEditorScreen.trimFloat(m.offset[0]));
        offsetYField.method_1852(BoosterEditorScreen.trimFloat(m.offset[1]));
        offsetZField.method_1852(BoosterEditorScreen.trimFloat(m.offset[2]));
        rotationYField.method_1852(BoosterEditorScreen.trimFloat(m.rotation[1]));
        cameraDistanceField.method_1852(BoosterEditorScreen.trimFloat(m.cameraDistance));
        cameraHeightField.method_1852(BoosterEditorScreen.trimFloat(m.cameraHeight));
    }

    /**
     * Writes the fields into the selected model's settings. Blank or unparseable text leaves that
     * value unchanged.
     */
    private void commitFields() {
        Config.ModelSettings m = Config.get().elytra.getPerModel(Config.get().elytra.selectedModel);
        Float v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(scaleField.method_1882())) != null) m.scale = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(offsetXField.method_1882())) != null) m.offset[0] = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(offsetYField.method_1882())) != null) m.offset[1] = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(offsetZField.method_1882())) != null) m.offset[2] = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(rotationYField.method_1882())) != null) m.rotation[1] = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(cameraDistanceField.method_1882())) != null) m.cameraDistance = v;
        if ((v = BoosterEditorScreen.parseFloatMaybe(cameraHeightField.method_1882())) != null) m.cameraHeight = v;
    }

    private void drawFieldLabel(class_332 ctx, class_342 field, String label) {
        if (field == null || !field.method_1885()) return;
        int y = field.method_46427() - field_22793.field_2127 - 3;
        ctx.method_25303(field_22793, label, field.method_46426(), y, 0xFFFFFFFF);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // super draws the background and the widgets first, so the text below stays on top.
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_25303(field_22793, "Jetely", gridX, 8, 0xFFFFFFFF);

        drawFieldLabel(ctx, scaleField, "Scale");
        drawFieldLabel(ctx, offsetXField, "Offset X");
        drawFieldLabel(ctx, offsetYField, "Offset Y");
        drawFieldLabel(ctx, offsetZField, "Offset Z");
        drawFieldLabel(ctx, rotationYField, "Rotation Y");
        drawFieldLabel(ctx, cameraDistanceField, "Camera Distance");
        drawFieldLabel(ctx, cameraHeightField, "Camera Height");
    }

    public void method_25419() {
        commitFields();
        Config.get().save();
        class_310.method_1551().method_1507(parent);
    }
}
