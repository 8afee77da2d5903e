/*
 * Provides an in-game editor for the booster emitters of one model and sends every edit to
 * BoosterEditorSession, which holds the working data, the selection, the gizmo state and the
 * preview view. Setup lays out a bottom row of buttons, a move grid, and a right-hand panel of
 * numeric text fields. Each tick commits edited fields, updates which widgets are enabled and
 * visible, repeats held move buttons, and copies session values back into the fields that are not
 * focused. Every button action first runs a forced commit, so text typed into the focused field
 * lands on the current selection before the selection or an emitter changes. Left drags away from
 * widgets orbit the preview, the wheel zooms, and both closing and removal commit and save through
 * the session.
 */
package me.elroto.jetely.client;

import java.util.Locale;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.render.BoosterData;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

/**
 * The text fields are added only as input children, not as drawables, so the render method paints
 * each visible field itself and hides those whose emitter is off or has no selection.
 */
public final class BoosterEditorScreen extends class_437 {
    /**
     * Screen shown again by the close path, so Done returns to whatever screen opened the editor.
     */
    private final class_437 parent;
    /**
     * Model key printed in the header line; open() replaces a null or empty key with the
     * configured selected model before this is set.
     */
    private final String modelBase;

    private class_4185 addBtn;
    private class_4185 delBtn;
    private class_4185 gizmoBtn;
    private class_4185 prevBtn;
    private class_4185 nextBtn;
    private class_4185 centerBtn;
    private class_4185 doneBtn;
    private class_4185 emitterSettingsBtn;
    /**
     * Master switch for the settings panel. Global particle size depends on this switch alone,
     * while each emitter block also needs a selection and its emitter enabled.
     */
    private boolean showEmitterSettings = true;

    /**
     * Move grid, one button per axis and sign. These buttons are shown and active only while the
     * gizmo is on and a booster is selected, and the tick repeats them while held.
     */
    private class_4185 xMinusBtn;
    private class_4185 xPlusBtn;
    private class_4185 yMinusBtn;
    private class_4185 yPlusBtn;
    private class_4185 zMinusBtn;
    private class_4185 zPlusBtn;

    /**
     * Emitter toggles, labelled "?" until the label update that ends setup; from then on every
     * tick rewrites their labels from the selected booster.
     */
    private class_4185 flamesToggle;
    private class_4185 smokeToggle;
    private class_4185 endRodToggle;

    /**
     * The name field is visible and editable only with a selection; globalSizeField spans the
     * whole panel and is committed even with nothing selected.
     */
    private class_342 emitterNameField;
    private class_342 globalSizeField;

    /**
     * Flames fields. Alpha, length and size parse as floats, while speed, amount and life parse as
     * integers; the smoke and end rod groups follow the same split.
     */
    private class_342 flamesAlpha;
    private class_342 flamesSpeed;
    private class_342 flamesAmount;
    private class_342 flamesLength;

    private class_342 smokeAlpha;
    private class_342 smokeSpeed;
    private class_342 smokeAmount;
    private class_342 smokeLength;

    /**
     * Size and life fields of flames and smoke, laid out as the third row of their sections.
     */
    private class_342 flamesSize;
    private class_342 flamesLife;
    private class_342 smokeSize;
    private class_342 smokeLife;

    /**
     * End rod fields, the third section of the panel, shown only when the session reports the end
     * rod emitter as enabled.
     */
    private class_342 endRodAlpha;
    private class_342 endRodSpeed;
    private class_342 endRodAmount;
    private class_342 endRodLength;
    private class_342 endRodSize;
    private class_342 endRodLife;

    /**
     * Integer text for the move multiplier, sent with every grid move and held repeat; it is
     * visible only while the move grid is.
     */
    private class_342 gizmoClickMultField;

    /**
     * Left-drag state. pendingLeft marks a press away from widgets that has not yet moved far
     * enough; draggingLeft turns on once it has, and from then on every drag step orbits the
     * preview.
     */
    private boolean draggingLeft;
    private boolean pendingLeft;
    /**
     * The anchor is the press point, used only for the start threshold; lastX and lastY hold the
     * previous drag position, from which orbit deltas are measured.
     */
    private double anchorX;
    private double anchorY;
    private double lastX;
    private double lastY;

    /**
     * Held move button state. The axis is 0, 1 or 2 for X, Y and Z, or -1 for none, and the sign
     * is -1 or 1. Both times are System.currentTimeMillis values, and all four reset whenever
     * nothing is held.
     */
    private int heldAxis = -1;
    private int heldSign = 0;
    private long holdStartMs = 0L;
    private long lastRepeatMs = 0L;

    /**
     * The field that was focused at the previous check. When focus leaves it, the tick commits its
     * text once through commitSingleField.
     */
    private class_342 lastFocusedField;

    /**
     * The panel's left edge, saved during setup so render can align the section headers with it.
     */
    private int uiPanelX;
    private int uiPanelW;

    /**
     * Private, so that screens are built only through open(), which opens the session first.
     */
    private BoosterEditorScreen(class_437 parent, String modelBase) {
        super(class_2561.method_43470("Booster Editor"));
        this.parent = parent;
        this.modelBase = modelBase;
    }

    /**
     * Entry point. It does nothing when no client instance is returned.
     */
    public static void open(class_437 parent, String modelBase) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // Both a null and an empty key fall back to the model currently selected in the config.
        if (modelBase == null || modelBase.isEmpty()) {
            modelBase = Config.get().elytra.selectedModel;
        }

        // The session is opened before the screen is built, so the sync at the end of setup
        // already reads the working model and its selection.
        BoosterEditorSession.open(modelBase);
        mc.method_1507(new BoosterEditorScreen(parent, modelBase));
    }

    /**
     * Setup hook. Each run reassigns every widget field and then refreshes text, labels and
     * visibility from the session, so the screen is complete before the first tick.
     */
    protected void method_25426() {
        int pad = 8;
        // Baseline of the bottom row: the 20-pixel buttons plus a 4-pixel margin and the 8-pixel
        // pad. With a scaled height of 240, the row sits at y 208.
        int bottomY = field_22790 - 24 - pad;

        // Add commits first, so pending text applies to the old selection. It then adds through
        // the session and pulls the new selection's values into the fields and labels.
        addBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Add"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.addAtCrosshair();
                    syncFieldsFromSession();
                    updateToggleLabels();
                }
        ).method_46434(pad, bottomY, 90, 20).method_46431());

        // Delete is deactivated by the tick when nothing is selected. After a delete, the sync
        // either refills the fields from the next selection or blanks them if none remains.
        delBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Delete"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.deleteSelected();
                    syncFieldsFromSession();
                    updateToggleLabels();
                }
        ).method_46434(pad + 94, bottomY, 90, 20).method_46431());

        // The label shows the gizmo state at setup and is rewritten after each toggle. Move-grid
        // visibility follows on the next tick, since the tick derives it from the gizmo state.
        gizmoBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470(BoosterEditorSession.isGizmoEnabled() ? "Gizmo: On" : "Gizmo: Off"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.toggleGizmo();
                    b.method_25355(class_2561.method_43470(BoosterEditorSession.isGizmoEnabled() ? "Gizmo: On" : "Gizmo: Off"));
                    syncFieldsFromSession();
                }
        ).method_46434(pad + 188, bottomY, 110, 20).method_46431());

        // Done goes through method_25419, the same path that commits fields and saves through the
        // session.
        doneBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Done"),
                b -> this.method_25419()
        ).method_46434((field_22789 / 2) - 60, bottomY, 120, 20).method_46431());

        // Right-aligned with pad 8: prev spans width-188 to width-148, next spans width-144 to
        // width-104, and Center spans width-100 to width-8, with 4 pixels between each.
        prevBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("<"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.selectPrev();
                    syncFieldsFromSession();
                    updateToggleLabels();
                }
        ).method_46434(field_22789 - pad - 180, bottomY, 40, 20).method_46431());

        nextBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470(">"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.selectNext();
                    syncFieldsFromSession();
                    updateToggleLabels();
                }
        ).method_46434(field_22789 - pad - 136, bottomY, 40, 20).method_46431());

        // Center commits and recenters but changes no selection, so no sync or relabel follows.
        centerBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Center"),
                b -> {
                    commitAllFields(true);
                    BoosterEditorSession.centerPreview();
                }
        ).method_46434(field_22789 - pad - 92, bottomY, 92, 20).method_46431());

        // Stacked 24 pixels above Center, using Center's x and width, so it keeps the same column.
        emitterSettingsBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470(showEmitterSettings ? "Emitter Settings: On" : "Emitter Settings: Off"),
                b -> {
                    commitAllFields(true);
                    // Hiding the panel changes only visibility; values stay in the session. Hidden
                    // fields are then skipped by commitAllFields, which requires a field to be
                    // visible.
                    showEmitterSettings = !showEmitterSettings;
                    b.method_25355(class_2561.method_43470(showEmitterSettings ? "Emitter Settings: On" : "Emitter Settings: Off"));
                    applyEmitterSettingsVisibility();
                }
        ).method_46434(centerBtn.method_46426(), centerBtn.method_46427() - 24, centerBtn.method_25368(), 20).method_46431());

        // Move grid geometry: three rows of 18 pixels with two gaps of 4 make 62, plus a 6-pixel
        // margin, so the grid starts 68 above the bottom row. With bottomY 208, the X row starts
        // at y 140.
        int bw = 44, bh = 18, gap = 4;
        int gx = pad;
        int gy = bottomY - (bh * 3 + gap * 2) - 6;

        int nameW = 150;
        // The name and multiplier fields sit 22 pixels above the grid, side by side with 10 pixels
        // between them. The name field takes up to 64 characters and the multiplier up to 10.
        emitterNameField = new class_342(field_22793, gx, gy - 22, nameW, 18, class_2561.method_43470(""));
        emitterNameField.method_1880(64);
        emitterNameField.method_47400(class_7919.method_47407(class_2561.method_43470("")));
        method_25429(emitterNameField);

        int multW = 70;
        int multX = gx + nameW + 10;
        int multY = gy - 22;

        gizmoClickMultField = new class_342(field_22793, multX, multY, multW, 18, class_2561.method_43470(""));
        gizmoClickMultField.method_1880(10);
        gizmoClickMultField.method_47400(class_7919.method_47407(class_2561.method_43470("")));
        method_25429(gizmoClickMultField);

        // Distance for one press, shared by all six grid buttons. dragMoveSelected also receives
        // the current click multiplier, the same value the held-repeat path calls times.
        float step = 0.05f;

        // Axis 0 is X, 1 is Y and 2 is Z, the same numbering tickHeldMoveButtons uses when it
        // repeats a held button.
        xMinusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("X-"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(0, -step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx, gy, bw, bh).method_46431());
        xPlusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("X+"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(0, step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx + bw + gap, gy, bw, bh).method_46431());

        yMinusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Y-"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(1, -step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx, gy + (bh + gap), bw, bh).method_46431());
        yPlusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Y+"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(1, step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx + bw + gap, gy + (bh + gap), bw, bh).method_46431());

        zMinusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Z-"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(2, -step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx, gy + (bh + gap) * 2, bw, bh).method_46431());
        zPlusBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Z+"), b -> {
            commitAllFields(true);
            BoosterEditorSession.dragMoveSelected(2, step, BoosterEditorSession.getGizmoClickMultiplier());
        }).method_46434(gx + bw + gap, gy + (bh + gap) * 2, bw, bh).method_46431());

        // Panel layout: 240 wide, 8 pixels from the right edge, starting 12 from the top. With a
        // scaled width of 480, the panel begins at x 232.
        int panelW = 240;
        int panelX = field_22789 - pad - panelW;
        int panelY = 12;

        uiPanelX = panelX;
        uiPanelW = panelW;

        // Each toggle commits first, then flips its emitter, relabels, resyncs and reapplies
        // visibility at once, so that emitter's fields appear or vanish without waiting for the
        // next tick.
        flamesToggle = this.method_37063(class_4185.method_46430(class_2561.method_43470("Flames: ?"), b -> {
            commitAllFields(true);
            BoosterEditorSession.toggleEmitterFlames();
            updateToggleLabels();
            syncFieldsFromSession();
            applyEmitterSettingsVisibility();
        }).method_46434(panelX, panelY, panelW, 20).method_46431());
        panelY += 24;

        smokeToggle = this.method_37063(class_4185.method_46430(class_2561.method_43470("Smoke: ?"), b -> {
            commitAllFields(true);
            BoosterEditorSession.toggleEmitterSmoke();
            updateToggleLabels();
            syncFieldsFromSession();
            applyEmitterSettingsVisibility();
        }).method_46434(panelX, panelY, panelW, 20).method_46431());
        panelY += 24;

        endRodToggle = this.method_37063(class_4185.method_46430(class_2561.method_43470("End Rod: ?"), b -> {
            commitAllFields(true);
            BoosterEditorSession.toggleEmitterEndRod();
            updateToggleLabels();
            syncFieldsFromSession();
            applyEmitterSettingsVisibility();
        }).method_46434(panelX, panelY, panelW, 20).method_46431());
        // After the last toggle the step is 26 rather than 24, adding 2 pixels before the first
        // field label.
        panelY += 26;

        int labelH = field_22793.field_2127;
        int fieldH = 18;
        int labelPad = 3;
        int rowGap = 4;
        int sectionGap = 8;
        // Height of one labelled row: the label, 3 pixels of padding, the 18-pixel field and a
        // 4-pixel gap. With a font height of 9, each row takes 34 pixels.
        int rowStep = labelH + labelPad + fieldH + rowGap;

        int colGap = 6;
        // Two columns 6 pixels apart, each (240 - 6) / 2 = 117 wide, so the right column starts
        // 123 pixels into the panel.
        int colW = (panelW - colGap) / 2;
        int leftX = panelX;
        int rightX = panelX + colW + colGap;

        int rowY = panelY;

        // Each field's top is its row top plus the label height and padding, leaving room for the
        // label that render draws above it.
        globalSizeField = new class_342(field_22793, panelX, rowY + labelH + labelPad, panelW, fieldH, class_2561.method_43470(""));
        globalSizeField.method_1880(16);
        globalSizeField.method_47400(class_7919.method_47407(class_2561.method_43470("")));
        method_25429(globalSizeField);
        // An extra sectionGap of 8 follows each section's last row. With a font height of 9 and a
        // panel y of 86, the flames rows start at 128, 162 and 196.
        rowY += rowStep + sectionGap;

        // Each section holds three rows of two fields: alpha and speed, then amount and length,
        // then size and life, with the left column listed first.
        flamesAlpha = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesSpeed = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesAlpha.method_1880(16); flamesSpeed.method_1880(16);
        method_25429(flamesAlpha); method_25429(flamesSpeed);
        rowY += rowStep;

        flamesAmount = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesLength = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesAmount.method_1880(16); flamesLength.method_1880(16);
        method_25429(flamesAmount); method_25429(flamesLength);
        rowY += rowStep;

        flamesSize = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesLife = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        flamesSize.method_1880(16); flamesLife.method_1880(16);
        method_25429(flamesSize); method_25429(flamesLife);
        rowY += rowStep + sectionGap;

        smokeAlpha = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeSpeed = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeAlpha.method_1880(16); smokeSpeed.method_1880(16);
        method_25429(smokeAlpha); method_25429(smokeSpeed);
        rowY += rowStep;

        smokeAmount = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeLength = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeAmount.method_1880(16); smokeLength.method_1880(16);
        method_25429(smokeAmount); method_25429(smokeLength);
        rowY += rowStep;

        smokeSize = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeLife = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        smokeSize.method_1880(16); smokeLife.method_1880(16);
        method_25429(smokeSize); method_25429(smokeLife);
        rowY += rowStep + sectionGap;

        endRodAlpha = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodSpeed = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodAlpha.method_1880(16); endRodSpeed.method_1880(16);
        method_25429(endRodAlpha); method_25429(endRodSpeed);
        rowY += rowStep;

        endRodAmount = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodLength = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodAmount.method_1880(16); endRodLength.method_1880(16);
        method_25429(endRodAmount); method_25429(endRodLength);
        rowY += rowStep;

        endRodSize = new class_342(field_22793, leftX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodLife = new class_342(field_22793, rightX, rowY + labelH + labelPad, colW, fieldH, class_2561.method_43470(""));
        endRodSize.method_1880(16); endRodLife.method_1880(16);
        method_25429(endRodSize); method_25429(endRodLife);

        // Setup ends with the same refresh the toggle buttons use, so the first frame shows
        // session values and the correct set of visible fields.
        syncFieldsFromSession();
        updateToggleLabels();
        applyEmitterSettingsVisibility();

        // Focus is recorded now, so the first tick does not treat it as a field that was just
        // left.
        lastFocusedField = getFocusedTextField();
    }

    /**
     * Per-tick hook. The order matters: commit the field that just lost focus, commit the other
     * visible unfocused fields, let the session tick, derive widget states, repeat held moves, and
     * last copy session values back into the unfocused fields.
     */
    public void method_25393() {
        class_342 nowFocused = getFocusedTextField();
        if (lastFocusedField != null && lastFocusedField != nowFocused) {
            // The field was skipped while focused, so its edit is applied here on the first tick
            // after the user moves away from it.
            commitSingleField(lastFocusedField);
        }
        lastFocusedField = nowFocused;

        // This commit is not forced, so the field being typed in is applied only once focus leaves
        // it or a forced commit runs. A partial entry such as "-" is therefore never parsed
        // mid-edit.
        commitAllFields(false);

        BoosterEditorSession.tickWhileOpen(this);

        boolean hasSel = BoosterEditorSession.hasSelection();
        boolean hasAny = BoosterEditorSession.getCount() > 0;
        boolean gizmo = BoosterEditorSession.isGizmoEnabled();

        // Add and Gizmo are always active, Delete needs a selection, and previous and next need at
        // least one booster.
        if (addBtn != null) addBtn.field_22763 = true;
        if (delBtn != null) delBtn.field_22763 = hasSel;
        if (prevBtn != null) prevBtn.field_22763 = hasAny;
        if (nextBtn != null) nextBtn.field_22763 = hasAny;
        if (gizmoBtn != null) gizmoBtn.field_22763 = true;

        // The move grid and its multiplier field need both the gizmo and a selection.
        boolean showMove = gizmo && hasSel;

        if (emitterNameField != null) {
            // Hiding also makes the field read-only, so a hidden field that still holds focus
            // cannot take typed text.
            emitterNameField.method_1862(hasSel);
            emitterNameField.method_1888(hasSel);
        }

        if (gizmoClickMultField != null) {
            gizmoClickMultField.method_1862(showMove);
            gizmoClickMultField.method_1888(showMove);
        }

        if (xMinusBtn != null) { xMinusBtn.field_22764 = showMove; xMinusBtn.field_22763 = showMove; }
        if (xPlusBtn != null) { xPlusBtn.field_22764 = showMove; xPlusBtn.field_22763 = showMove; }
        if (yMinusBtn != null) { yMinusBtn.field_22764 = showMove; yMinusBtn.field_22763 = showMove; }
        if (yPlusBtn != null) { yPlusBtn.field_22764 = showMove; yPlusBtn.field_22763 = showMove; }
        if (zMinusBtn != null) { zMinusBtn.field_22764 = showMove; zMinusBtn.field_22763 = showMove; }
        if (zPlusBtn != null) { zPlusBtn.field_22764 = showMove; zPlusBtn.field_22763 = showMove; }

        // Without a selection, the three emitter toggles stay visible but inactive.
        if (flamesToggle != null) flamesToggle.field_22763 = hasSel;
        if (smokeToggle != null) smokeToggle.field_22763 = hasSel;
        if (endRodToggle != null) endRodToggle.field_22763 = hasSel;

        // Visibility is recomputed every tick because the session tick, and not only the buttons,
        // can change the selection or an emitter's state.
        applyEmitterSettingsVisibility();
        // Passing showMove means that hiding the grid also cancels any repeat in progress.
        tickHeldMoveButtons(showMove);

        // Labels and text are refreshed last, so they show what the session tick and any held move
        // just changed.
        updateToggleLabels();
        syncFieldsFromSession();
    }

    /**
     * Shows and enables each panel field from the current selection, its emitter states and the
     * master switch.
     */
    private void applyEmitterSettingsVisibility() {
        boolean hasSel = BoosterEditorSession.hasSelection();

        BoosterData.BoosterSpec b = BoosterEditorSession.getSelectedBooster();
        boolean fOn = b != null && b.flames != null && b.flames.enabled;
        boolean sOn = b != null && b.smoke != null && b.smoke.enabled;
        // End rod state is read through the session, while flames and smoke read their enabled
        // flag directly. A missing booster or emitter counts as off.
        boolean eOn = b != null && BoosterEditorSession.isEndRodEnabled(b);

        boolean showAll = showEmitterSettings;

        // Global size depends only on the master switch, so it stays visible with nothing
        // selected.
        setFieldVisibleEditable(globalSizeField, showAll);

        boolean showFlames = hasSel && showAll && fOn;
        boolean showSmoke = hasSel && showAll && sOn;
        boolean showEndRod = hasSel && showAll && eOn;

        setFieldVisibleEditable(flamesAlpha, showFlames);
        setFieldVisibleEditable(flamesSpeed, showFlames);
        setFieldVisibleEditable(flamesAmount, showFlames);
        setFieldVisibleEditable(flamesLength, showFlames);
        setFieldVisibleEditable(flamesSize, showFlames);
        setFieldVisibleEditable(flamesLife, showFlames);

        setFieldVisibleEditable(smokeAlpha, showSmoke);
        setFieldVisibleEditable(smokeSpeed, showSmoke);
        setFieldVisibleEditable(smokeAmount, showSmoke);
        setFieldVisibleEditable(smokeLength, showSmoke);
        setFieldVisibleEditable(smokeSize, showSmoke);
        setFieldVisibleEditable(smokeLife, showSmoke);

        setFieldVisibleEditable(endRodAlpha, showEndRod);
        setFieldVisibleEditable(endRodSpeed, showEndRod);
        setFieldVisibleEditable(endRodAmount, showEndRod);
        setFieldVisibleEditable(endRodLength, showEndRod);
        setFieldVisibleEditable(endRodSize, showEndRod);
        setFieldVisibleEditable(endRodLife, showEndRod);
    }

    /**
     * Returns the first focused field in a fixed order, or null when no text field is focused, for
     * example when a button or nothing holds focus.
     */
    private class_342 getFocusedTextField() {
        class_342 f = null;
        if (emitterNameField != null && emitterNameField.method_25370()) f = emitterNameField;
        else if (gizmoClickMultField != null && gizmoClickMultField.method_25370()) f = gizmoClickMultField;
        else if (globalSizeField != null && globalSizeField.method_25370()) f = globalSizeField;
        else if (flamesAlpha != null && flamesAlpha.method_25370()) f = flamesAlpha;
        else if (flamesSpeed != null && flamesSpeed.method_25370()) f = flamesSpeed;
        else if (flamesAmount != null && flamesAmount.method_25370()) f = flamesAmount;
        else if (flamesLength != null && flamesLength.method_25370()) f = flamesLength;
        else if (flamesSize != null && flamesSize.method_25370()) f = flamesSize;
        else if (flamesLife != null && flamesLife.method_25370()) f = flamesLife;
        else if (smokeAlpha != null && smokeAlpha.method_25370()) f = smokeAlpha;
        else if (smokeSpeed != null && smokeSpeed.method_25370()) f = smokeSpeed;
        else if (smokeAmount != null && smokeAmount.method_25370()) f = smokeAmount;
        else if (smokeLength != null && smokeLength.method_25370()) f = smokeLength;
        else if (smokeSize != null && smokeSize.method_25370()) f = smokeSize;
        else if (smokeLife != null && smokeLife.method_25370()) f = smokeLife;
        else if (endRodAlpha != null && endRodAlpha.method_25370()) f = endRodAlpha;
        else if (endRodSpeed != null && endRodSpeed.method_25370()) f = endRodSpeed;
        else if (endRodAmount != null && endRodAmount.method_25370()) f = endRodAmount;
        else if (endRodLength != null && endRodLength.method_25370()) f = endRodLength;
        else if (endRodSize != null && endRodSize.method_25370()) f = endRodSize;
        else if (endRodLife != null && endRodLife.method_25370()) f = endRodLife;
        return f;
    }

    /**
     * Sends the parsed values of visible fields to the session; forceFocusedToo decides whether
     * the focused field is included. Unparseable text sends nothing, so the session keeps its
     * value and the next sync puts it back into the field once unfocused.
     */
    private void commitAllFields(boolean forceFocusedToo) {
        if (globalSizeField != null && globalSizeField.method_1885() && (forceFocusedToo || !globalSizeField.method_25370())) {
            // The fallback is the working model's current size, or 1.0 when there is no working
            // model.
            float cur = BoosterEditorSession.getWorkingModel() != null ? BoosterEditorSession.getWorkingModel().globalParticleSize : 1.0f;
            Float v = parseFloatMaybe(globalSizeField.method_1882());
            // For global size, blank text re-sends the current size, while any other unparseable
            // text sends nothing.
            if (v != null) BoosterEditorSession.setGlobalParticleSize(v);
            else if (globalSizeField.method_1882() != null && globalSizeField.method_1882().trim().isEmpty()) {
                BoosterEditorSession.setGlobalParticleSize(cur);
            }
        }

        // The name is sent as typed, empty text included, but only while a booster is selected.
        if (emitterNameField != null && emitterNameField.method_1885() && BoosterEditorSession.hasSelection() && (forceFocusedToo || !emitterNameField.method_25370())) {
            BoosterEditorSession.setSelectedName(emitterNameField.method_1882());
        }

        if (gizmoClickMultField != null && gizmoClickMultField.method_1885() && (forceFocusedToo || !gizmoClickMultField.method_25370())) {
            Integer v = parseIntMaybe(gizmoClickMultField.method_1882());
            if (v != null) BoosterEditorSession.setGizmoClickMultiplier(v);
        }

        // Everything below edits the selected booster, so without one the emitter fields are
        // ignored. The name needs a selection too, while global size and the multiplier above
        // apply regardless.
        if (!BoosterEditorSession.hasSelection()) return;

        // Same pattern for each emitter field: it must be visible and, unless forced, unfocused;
        // its text is then parsed, and only a valid number reaches the matching session setter.
        if (flamesAlpha != null && flamesAlpha.method_1885() && (forceFocusedToo || !flamesAlpha.method_25370())) {
            Float v = parseFloatMaybe(flamesAlpha.method_1882());
            if (v != null) BoosterEditorSession.setFlamesAlpha(v);
        }
        if (flamesSpeed != null && flamesSpeed.method_1885() && (forceFocusedToo || !flamesSpeed.method_25370())) {
            Integer v = parseIntMaybe(flamesSpeed.method_1882());
            if (v != null) BoosterEditorSession.setFlamesSpeedMult(v);
        }
        if (flamesAmount != null && flamesAmount.method_1885() && (forceFocusedToo || !flamesAmount.method_25370())) {
            Integer v = parseIntMaybe(flamesAmount.method_1882());
            if (v != null) BoosterEditorSession.setFlamesAmountMult(v);
        }
        if (flamesLength != null && flamesLength.method_1885() && (forceFocusedToo || !flamesLength.method_25370())) {
            Float v = parseFloatMaybe(flamesLength.method_1882());
            if (v != null) BoosterEditorSession.setFlamesLength(v);
        }
        if (flamesSize != null && flamesSize.method_1885() && (forceFocusedToo || !flamesSize.method_25370())) {
            Float v = parseFloatMaybe(flamesSize.method_1882());
            if (v != null) BoosterEditorSession.setFlamesSize(v);
        }
        if (flamesLife != null && flamesLife.method_1885() && (forceFocusedToo || !flamesLife.method_25370())) {
            Integer v = parseIntMaybe(flamesLife.method_1882());
            if (v != null) BoosterEditorSession.setFlamesLifetimeMult(v);
        }

        // Smoke fields, with the same float and integer split as flames.
        if (smokeAlpha != null && smokeAlpha.method_1885() && (forceFocusedToo || !smokeAlpha.method_25370())) {
            Float v = parseFloatMaybe(smokeAlpha.method_1882());
            if (v != null) BoosterEditorSession.setSmokeAlpha(v);
        }
        if (smokeSpeed != null && smokeSpeed.method_1885() && (forceFocusedToo || !smokeSpeed.method_25370())) {
            Integer v = parseIntMaybe(smokeSpeed.method_1882());
            if (v != null) BoosterEditorSession.setSmokeSpeedMult(v);
        }
        if (smokeAmount != null && smokeAmount.method_1885() && (forceFocusedToo || !smokeAmount.method_25370())) {
            Integer v = parseIntMaybe(smokeAmount.method_1882());
            if (v != null) BoosterEditorSession.setSmokeAmountMult(v);
        }
        if (smokeLength != null && smokeLength.method_1885() && (forceFocusedToo || !smokeLength.method_25370())) {
            Float v = parseFloatMaybe(smokeLength.method_1882());
            if (v != null) BoosterEditorSession.setSmokeLength(v);
        }
        if (smokeSize != null && smokeSize.method_1885() && (forceFocusedToo || !smokeSize.method_25370())) {
            Float v = parseFloatMaybe(smokeSize.method_1882());
            if (v != null) BoosterEditorSession.setSmokeSize(v);
        }
        if (smokeLife != null && smokeLife.method_1885() && (forceFocusedToo || !smokeLife.method_25370())) {
            Integer v = parseIntMaybe(smokeLife.method_1882());
            if (v != null) BoosterEditorSession.setSmokeLifetimeMult(v);
        }

        // End rod fields, with the same float and integer split as flames.
        if (endRodAlpha != null && endRodAlpha.method_1885() && (forceFocusedToo || !endRodAlpha.method_25370())) {
            Float v = parseFloatMaybe(endRodAlpha.method_1882());
            if (v != null) BoosterEditorSession.setEndRodAlpha(v);
        }
        if (endRodSpeed != null && endRodSpeed.method_1885() && (forceFocusedToo || !endRodSpeed.method_25370())) {
            Integer v = parseIntMaybe(endRodSpeed.method_1882());
            if (v != null) BoosterEditorSession.setEndRodSpeedMult(v);
        }
        if (endRodAmount != null && endRodAmount.method_1885() && (forceFocusedToo || !endRodAmount.method_25370())) {
            Integer v = parseIntMaybe(endRodAmount.method_1882());
            if (v != null) BoosterEditorSession.setEndRodAmountMult(v);
        }
        if (endRodLength != null && endRodLength.method_1885() && (forceFocusedToo || !endRodLength.method_25370())) {
            Float v = parseFloatMaybe(endRodLength.method_1882());
            if (v != null) BoosterEditorSession.setEndRodLength(v);
        }
        if (endRodSize != null && endRodSize.method_1885() && (forceFocusedToo || !endRodSize.method_25370())) {
            Float v = parseFloatMaybe(endRodSize.method_1882());
            if (v != null) BoosterEditorSession.setEndRodSize(v);
        }
        if (endRodLife != null && endRodLife.method_1885() && (forceFocusedToo || !endRodLife.method_25370())) {
            Integer v = parseIntMaybe(endRodLife.method_1882());
            if (v != null) BoosterEditorSession.setEndRodLifetimeMult(v);
        }
    }

    /**
     * Commits exactly one field, matched by identity. Unlike commitAllFields it ignores
     * visibility, and blank global size text sends nothing here.
     */
    private void commitSingleField(class_342 w) {
        if (w == null) return;

        // The name is sent only with a selection, and it returns early, so the selection check
        // below never applies to it.
        if (w == emitterNameField) {
            if (BoosterEditorSession.hasSelection()) BoosterEditorSession.setSelectedName(emitterNameField.method_1882());
            return;
        }
        // The multiplier is sent whenever its text parses as an integer, selection or not.
        if (w == gizmoClickMultField) {
            Integer v = parseIntMaybe(gizmoClickMultField.method_1882());
            if (v != null) BoosterEditorSession.setGizmoClickMultiplier(v);
            return;
        }
        if (w == globalSizeField) {
            Float v = parseFloatMaybe(globalSizeField.method_1882());
            if (v != null) BoosterEditorSession.setGlobalParticleSize(v);
            return;
        }

        // The remaining fields belong to the selected booster, so without a selection their text
        // is dropped and the next sync overwrites it.
        if (!BoosterEditorSession.hasSelection()) return;

        if (w == flamesAlpha) { Float v = parseFloatMaybe(flamesAlpha.method_1882()); if (v != null) BoosterEditorSession.setFlamesAlpha(v); }
        else if (w == flamesSpeed) { Integer v = parseIntMaybe(flamesSpeed.method_1882()); if (v != null) BoosterEditorSession.setFlamesSpeedMult(v); }
        else if (w == flamesAmount) { Integer v = parseIntMaybe(flamesAmount.method_1882()); if (v != null) BoosterEditorSession.setFlamesAmountMult(v); }
        else if (w == flamesLength) { Float v = parseFloatMaybe(flamesLength.method_1882()); if (v != null) BoosterEditorSession.setFlamesLength(v); }
        else if (w == flamesSize) { Float v = parseFloatMaybe(flamesSize.method_1882()); if (v != null) BoosterEditorSession.setFlamesSize(v); }
        else if (w == flamesLife) { Integer v = parseIntMaybe(flamesLife.method_1882()); if (v != null) BoosterEditorSession.setFlamesLifetimeMult(v); }
        else if (w == smokeAlpha) { Float v = parseFloatMaybe(smokeAlpha.method_1882()); if (v != null) BoosterEditorSession.setSmokeAlpha(v); }
        else if (w == smokeSpeed) { Integer v = parseIntMaybe(smokeSpeed.method_1882()); if (v != null) BoosterEditorSession.setSmokeSpeedMult(v); }
        else if (w == smokeAmount) { Integer v = parseIntMaybe(smokeAmount.method_1882()); if (v != null) BoosterEditorSession.setSmokeAmountMult(v); }
        else if (w == smokeLength) { Float v = parseFloatMaybe(smokeLength.method_1882()); if (v != null) BoosterEditorSession.setSmokeLength(v); }
        else if (w == smokeSize) { Float v = parseFloatMaybe(smokeSize.method_1882()); if (v != null) BoosterEditorSession.setSmokeSize(v); }
        else if (w == smokeLife) { Integer v = parseIntMaybe(smokeLife.method_1882()); if (v != null) BoosterEditorSession.setSmokeLifetimeMult(v); }
        else if (w == endRodAlpha) { Float v = parseFloatMaybe(endRodAlpha.method_1882()); if (v != null) BoosterEditorSession.setEndRodAlpha(v); }
        else if (w == endRodSpeed) { Integer v = parseIntMaybe(endRodSpeed.method_1882()); if (v != null) BoosterEditorSession.setEndRodSpeedMult(v); }
        else if (w == endRodAmount) { Integer v = parseIntMaybe(endRodAmount.method_1882()); if (v != null) BoosterEditorSession.setEndRodAmountMult(v); }
        else if (w == endRodLength) { Float v = parseFloatMaybe(endRodLength.method_1882()); if (v != null) BoosterEditorSession.setEndRodLength(v); }
        else if (w == endRodSize) { Float v = parseFloatMaybe(endRodSize.method_1882()); if (v != null) BoosterEditorSession.setEndRodSize(v); }
        else if (w == endRodLife) { Integer v = parseIntMaybe(endRodLife.method_1882()); if (v != null) BoosterEditorSession.setEndRodLifetimeMult(v); }
    }

    /**
     * Returns null for null, blank or unparseable text instead of throwing. Input is trimmed
     * first, so " 1.5 " gives 1.5, and Java float syntax such as "1e3" or "2f" is accepted.
     */
    public static Float parseFloatMaybe(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        try { return Float.parseFloat(s); } catch (Throwable ignored) { return null; }
    }

    /**
     * Integer counterpart: "12" gives 12, while "1.5" or a value beyond the int range such as
     * "3000000000" gives null, which leaves the session value unchanged.
     */
    private static Integer parseIntMaybe(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        try { return Integer.parseInt(s); } catch (Throwable ignored) { return null; }
    }

    /**
     * Visibility and editability always change together, so a hidden field never accepts typing; a
     * null widget is ignored.
     */
    private static void setFieldVisibleEditable(class_342 w, boolean v) {
        if (w == null) return;
        w.method_1862(v);
        w.method_1888(v);
    }

    /**
     * A missing selection or emitter reads as Off, so with nothing selected all three toggles read
     * Off.
     */
    private void updateToggleLabels() {
        BoosterData.BoosterSpec b = BoosterEditorSession.getSelectedBooster();
        boolean fOn = false, sOn = false, eOn = false;
        if (b != null) {
            if (b.flames != null) fOn = b.flames.enabled;
            if (b.smoke != null) sOn = b.smoke.enabled;
            eOn = BoosterEditorSession.isEndRodEnabled(b);
        }

        if (flamesToggle != null) flamesToggle.method_25355(class_2561.method_43470("Flames: " + (fOn ? "On" : "Off")));
        if (smokeToggle != null) smokeToggle.method_25355(class_2561.method_43470("Smoke: " + (sOn ? "On" : "Off")));
        if (endRodToggle != null) endRodToggle.method_25355(class_2561.method_43470("End Rod: " + (eOn ? "On" : "Off")));
    }

    /**
     * Copies session values into each unfocused field; the focused field keeps its typed text
     * until it is committed.
     */
    private void syncFieldsFromSession() {
        BoosterData.ModelBoosterData m = BoosterEditorSession.getWorkingModel();
        // Global size is written only when a working model exists; otherwise the field keeps its
        // current text.
        if (m != null && globalSizeField != null) setIfNotFocused(globalSizeField, trimFloat(m.globalParticleSize));

        if (emitterNameField != null) {
            // With no selection, the name field is cleared unless it is focused.
            if (!BoosterEditorSession.hasSelection()) setIfNotFocused(emitterNameField, "");
            else setIfNotFocused(emitterNameField, BoosterEditorSession.getSelectedName());
        }

        // The multiplier is filled even with no selection, although it is hidden then.
        if (gizmoClickMultField != null) setIfNotFocused(gizmoClickMultField, Integer.toString(BoosterEditorSession.getGizmoClickMultiplier()));

        BoosterData.BoosterSpec b = BoosterEditorSession.getSelectedBooster();
        // With no selection, all eighteen emitter fields are blanked, skipping any that is
        // focused.
        if (b == null) {
            setIfNotFocused(flamesAlpha, "");
            setIfNotFocused(flamesSpeed, "");
            setIfNotFocused(flamesAmount, "");
            setIfNotFocused(flamesLength, "");
            setIfNotFocused(flamesSize, "");
            setIfNotFocused(flamesLife, "");
            setIfNotFocused(smokeAlpha, "");
            setIfNotFocused(smokeSpeed, "");
            setIfNotFocused(smokeAmount, "");
            setIfNotFocused(smokeLength, "");
            setIfNotFocused(smokeSize, "");
            setIfNotFocused(smokeLife, "");
            setIfNotFocused(endRodAlpha, "");
            setIfNotFocused(endRodSpeed, "");
            setIfNotFocused(endRodAmount, "");
            setIfNotFocused(endRodLength, "");
            setIfNotFocused(endRodSize, "");
            setIfNotFocused(endRodLife, "");
            return;
        }

        // Missing emitter settings are created on the selected spec itself, so the reads below
        // need no null checks. An end rod block created here starts disabled.
        if (b.flames == null) b.flames = new BoosterData.EmitterSettings();
        if (b.smoke == null) b.smoke = new BoosterData.EmitterSettings();
        if (b.endRod == null) { b.endRod = new BoosterData.EmitterSettings(); b.endRod.enabled = false; }

        setIfNotFocused(flamesAlpha, trimFloat(b.flames.alpha));
        setIfNotFocused(flamesSpeed, Integer.toString(b.flames.speedMult));
        setIfNotFocused(flamesAmount, Integer.toString(b.flames.amountMult));
        setIfNotFocused(flamesLength, trimFloat(b.flames.length));
        // Size and lifetime come from session getters rather than from the spec's fields; the
        // smoke and end rod rows do the same.
        setIfNotFocused(flamesSize, trimFloat(BoosterEditorSession.getFlamesSize(b)));
        setIfNotFocused(flamesLife, Integer.toString(BoosterEditorSession.getFlamesLifetimeMult(b)));

        setIfNotFocused(smokeAlpha, trimFloat(b.smoke.alpha));
        setIfNotFocused(smokeSpeed, Integer.toString(b.smoke.speedMult));
        setIfNotFocused(smokeAmount, Integer.toString(b.smoke.amountMult));
        setIfNotFocused(smokeLength, trimFloat(b.smoke.length));
        setIfNotFocused(smokeSize, trimFloat(BoosterEditorSession.getSmokeSize(b)));
        setIfNotFocused(smokeLife, Integer.toString(BoosterEditorSession.getSmokeLifetimeMult(b)));

        setIfNotFocused(endRodAlpha, trimFloat(b.endRod.alpha));
        setIfNotFocused(endRodSpeed, Integer.toString(b.endRod.speedMult));
        setIfNotFocused(endRodAmount, Integer.toString(b.endRod.amountMult));
        setIfNotFocused(endRodLength, trimFloat(b.endRod.length));
        setIfNotFocused(endRodSize, trimFloat(BoosterEditorSession.getEndRodSize(b)));
        setIfNotFocused(endRodLife, Integer.toString(BoosterEditorSession.getEndRodLifetimeMult(b)));
    }

    /**
     * Writes only to an unfocused widget, and only when its text differs, so the per-tick sync
     * leaves matching fields untouched.
     */
    private static void setIfNotFocused(class_342 w, String text) {
        if (w == null) return;
        if (w.method_25370()) return;
        if (!w.method_1882().equals(text)) w.method_1852(text);
    }

    // Formats with three decimals, then strips trailing zeros and a dangling decimal point.
    public static String trimFloat(float v) {
        // For example, 1.5f formats to "1.500" and strips to "1.5", and 2.0f goes "2.000", "2.",
        // "2". Locale.ROOT keeps a period as the separator, so parseFloatMaybe can read the result
        // back.
        String s = String.format(Locale.ROOT, "%.3f", v);
        while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) {
            // The decimal point is removed last and ends the loop, so zeros to its left are kept,
            // as when "10.000" becomes "10".
            if (s.endsWith(".")) { s = s.substring(0, s.length() - 1); break; }
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // Auto-repeats the move buttons while the left mouse button is held over one of them.
    private void tickHeldMoveButtons(boolean showMove) {
        // Without a client instance there is no window to read.
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // The physical left button is read straight from GLFW, because a press held on a button
        // produces no repeated click calls.
        long window = mc.method_22683().method_4490();
        boolean leftDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_1) == GLFW.GLFW_PRESS;

        // A release, or a hidden grid, clears the hold, so the next press waits out the initial
        // delay again.
        if (!showMove || !leftDown) {
            heldAxis = -1;
            heldSign = 0;
            holdStartMs = 0L;
            lastRepeatMs = 0L;
            return;
        }

        // Converts the window cursor position to scaled screen coordinates. With a 1920-pixel-wide
        // window and a scaled width of 480, a cursor at x 800 maps to 200.
        double mx = mc.field_1729.method_1603() * field_22789 / mc.method_22683().method_4480();
        double my = mc.field_1729.method_1604() * field_22790 / mc.method_22683().method_4507();

        int ax = -1;
        int sign = 0;

        // Only visible buttons count, and the first one under the cursor wins, in X, Y, Z order
        // with minus before plus.
        if (xMinusBtn != null && xMinusBtn.field_22764 && xMinusBtn.method_25405(mx, my)) { ax = 0; sign = -1; }
        else if (xPlusBtn != null && xPlusBtn.field_22764 && xPlusBtn.method_25405(mx, my)) { ax = 0; sign = 1; }
        else if (yMinusBtn != null && yMinusBtn.field_22764 && yMinusBtn.method_25405(mx, my)) { ax = 1; sign = -1; }
        else if (yPlusBtn != null && yPlusBtn.field_22764 && yPlusBtn.method_25405(mx, my)) { ax = 1; sign = 1; }
        else if (zMinusBtn != null && zMinusBtn.field_22764 && zMinusBtn.method_25405(mx, my)) { ax = 2; sign = -1; }
        else if (zPlusBtn != null && zPlusBtn.field_22764 && zPlusBtn.method_25405(mx, my)) { ax = 2; sign = 1; }

        // Sliding off all the move buttons while still holding also cancels the repeat.
        if (ax == -1) {
            heldAxis = -1;
            heldSign = 0;
            holdStartMs = 0L;
            lastRepeatMs = 0L;
            return;
        }

        long nowMs = System.currentTimeMillis();

        // A hold that starts here, or that slides to a different button, only starts both timers;
        // no move is sent on this tick.
        if (heldAxis != ax || heldSign != sign) {
            heldAxis = ax;
            heldSign = sign;
            holdStartMs = nowMs;
            lastRepeatMs = nowMs;
            return;
        }

        // Repeats begin 250 ms after the hold starts and then come at most every 55 ms. A hold
        // starting at t=0 can repeat at 250, then no sooner than 305 and 360, each on a tick.
        final long initialDelayMs = 250L;
        final long repeatEveryMs = 55L;

        if ((nowMs - holdStartMs) < initialDelayMs) return;
        if ((nowMs - lastRepeatMs) < repeatEveryMs) return;

        // The repeat time is stamped before the move, so the next repeat is measured from this
        // moment.
        lastRepeatMs = nowMs;

        // The step matches the grid buttons and is signed by the held button. The multiplier is
        // read fresh on each repeat, so a changed multiplier takes effect mid-hold.
        final float step = 0.05f;
        int times = BoosterEditorSession.getGizmoClickMultiplier();
        BoosterEditorSession.dragMoveSelected(heldAxis, step * heldSign, times);
    }

    /**
     * The background pass is left empty, so no background is painted beneath the widgets.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Draws the label 3 pixels above a visible field's top, matching the labelPad from setup; a
     * null or hidden field gets no label.
     */
    private void drawFieldLabel(class_332 ctx, class_342 field, String label) {
        if (field == null || !field.method_1885()) return;
        int y = field.method_46427() - field_22793.field_2127 - 3;
        ctx.method_25303(field_22793, label, field.method_46426(), y, 0xFFFFFFFF);
    }

    private void drawSectionHeader(class_332 ctx, int x, int y, String text) {
        ctx.method_25303(field_22793, text, x, y, 0xFFFFFFFF);
    }

    /**
     * Draws the info lines at the top left, then the visible text fields, then section headers and
     * labels. The base render runs last.
     */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = 10;
        int y = 10;

        ctx.method_25303(field_22793, "Model: " + modelBase, x, y, 0xFFFFFFFF);
        y += 12;

        // The selection is shown 1-based, so index 0 of 3 reads "1/3"; with no boosters it reads
        // "None".
        int sel = BoosterEditorSession.getSelectedIndex();
        int count = BoosterEditorSession.getCount();
        ctx.method_25303(field_22793, "Selected: " + (count == 0 ? "None" : (sel + 1) + "/" + count), x, y, 0xFFFFFFFF);
        y += 12;

        ctx.method_25303(field_22793, "Controls:", x, y, 0xFFFFFFFF);
        y += 12;
        ctx.method_25303(field_22793, "Drag: orbit   Wheel: zoom   R/F: raise/lower", x, y, 0xFFE0E0E0);
        y += 12;
        ctx.method_25303(field_22793, "Arrows: nudge preview   Q/E: select", x, y, 0xFFE0E0E0);

        // Each field is drawn only when visible; fields hidden by the tick or the master switch
        // disappear here.
        if (emitterNameField != null && emitterNameField.method_1885()) emitterNameField.method_25394(ctx, mouseX, mouseY, delta);
        if (gizmoClickMultField != null && gizmoClickMultField.method_1885()) gizmoClickMultField.method_25394(ctx, mouseX, mouseY, delta);

        if (globalSizeField != null && globalSizeField.method_1885()) globalSizeField.method_25394(ctx, mouseX, mouseY, delta);

        if (flamesAlpha != null && flamesAlpha.method_1885()) flamesAlpha.method_25394(ctx, mouseX, mouseY, delta);
        if (flamesSpeed != null && flamesSpeed.method_1885()) flamesSpeed.method_25394(ctx, mouseX, mouseY, delta);
        if (flamesAmount != null && flamesAmount.method_1885()) flamesAmount.method_25394(ctx, mouseX, mouseY, delta);
        if (flamesLength != null && flamesLength.method_1885()) flamesLength.method_25394(ctx, mouseX, mouseY, delta);
        if (flamesSize != null && flamesSize.method_1885()) flamesSize.method_25394(ctx, mouseX, mouseY, delta);
        if (flamesLife != null && flamesLife.method_1885()) flamesLife.method_25394(ctx, mouseX, mouseY, delta);

        if (smokeAlpha != null && smokeAlpha.method_1885()) smokeAlpha.method_25394(ctx, mouseX, mouseY, delta);
        if (smokeSpeed != null && smokeSpeed.method_1885()) smokeSpeed.method_25394(ctx, mouseX, mouseY, delta);
        if (smokeAmount != null && smokeAmount.method_1885()) smokeAmount.method_25394(ctx, mouseX, mouseY, delta);
        if (smokeLength != null && smokeLength.method_1885()) smokeLength.method_25394(ctx, mouseX, mouseY, delta);
        if (smokeSize != null && smokeSize.method_1885()) smokeSize.method_25394(ctx, mouseX, mouseY, delta);
        if (smokeLife != null && smokeLife.method_1885()) smokeLife.method_25394(ctx, mouseX, mouseY, delta);

        if (endRodAlpha != null && endRodAlpha.method_1885()) endRodAlpha.method_25394(ctx, mouseX, mouseY, delta);
        if (endRodSpeed != null && endRodSpeed.method_1885()) endRodSpeed.method_25394(ctx, mouseX, mouseY, delta);
        if (endRodAmount != null && endRodAmount.method_1885()) endRodAmount.method_25394(ctx, mouseX, mouseY, delta);
        if (endRodLength != null && endRodLength.method_1885()) endRodLength.method_25394(ctx, mouseX, mouseY, delta);
        if (endRodSize != null && endRodSize.method_1885()) endRodSize.method_25394(ctx, mouseX, mouseY, delta);
        if (endRodLife != null && endRodLife.method_1885()) endRodLife.method_25394(ctx, mouseX, mouseY, delta);

        // Headers align to the panel's left edge saved in setup.
        int headerX = uiPanelX;
        int headerColor = 0xFFFFFFFF;

        if (globalSizeField != null && globalSizeField.method_1885()) drawFieldLabel(ctx, globalSizeField, "Global Particle Size");

        // A section header shows when any of its six fields is visible.
        // applyEmitterSettingsVisibility switches the six together, so all three checks follow the
        // same rule.
        boolean anyFlames = (flamesAlpha != null && flamesAlpha.method_1885()) || (flamesSpeed != null && flamesSpeed.method_1885())
                || (flamesAmount != null && flamesAmount.method_1885()) || (flamesLength != null && flamesLength.method_1885())
                || (flamesSize != null && flamesSize.method_1885()) || (flamesLife != null && flamesLife.method_1885());
        boolean anySmoke = (smokeAlpha != null && smokeAlpha.method_1885()) || (smokeSpeed != null && smokeSpeed.method_1885())
                || (smokeAmount != null && smokeAmount.method_1885()) || (smokeLength != null && smokeLength.method_1885())
                || (smokeSize != null && smokeSize.method_1885()) || (smokeLife != null && smokeLife.method_1885());
        boolean anyEndRod = (endRodAlpha != null && endRodAlpha.method_1885()) || (endRodSpeed != null && endRodSpeed.method_1885())
                || (endRodAmount != null && endRodAmount.method_1885()) || (endRodLength != null && endRodLength.method_1885())
                || (endRodSize != null && endRodSize.method_1885()) || (endRodLife != null && endRodLife.method_1885());

        if (anyFlames && flamesAlpha != null) {
            // The header's y is the field top minus the font height minus 14. Since the field top
            // is the row top plus the font height plus 3, the header lands 11 pixels above the
            // row, at 117 for a flames row at 128.
            int hy = flamesAlpha.method_46427() - field_22793.field_2127 - 14;
            drawSectionHeader(ctx, headerX, hy, "Flames");
        }
        if (anySmoke && smokeAlpha != null) {
            int hy = smokeAlpha.method_46427() - field_22793.field_2127 - 14;
            drawSectionHeader(ctx, headerX, hy, "Smoke");
        }
        if (anyEndRod && endRodAlpha != null) {
            int hy = endRodAlpha.method_46427() - field_22793.field_2127 - 14;
            drawSectionHeader(ctx, headerX, hy, "End Rod");
        }

        // Each section reuses the same six label texts; drawFieldLabel skips hidden fields, so
        // only the labels of enabled emitters appear.
        drawFieldLabel(ctx, flamesAlpha, "Alpha");
        drawFieldLabel(ctx, flamesSpeed, "Speed");
        drawFieldLabel(ctx, flamesAmount, "Amount");
        drawFieldLabel(ctx, flamesLength, "Length");
        drawFieldLabel(ctx, flamesSize, "Size");
        drawFieldLabel(ctx, flamesLife, "Life");

        drawFieldLabel(ctx, smokeAlpha, "Alpha");
        drawFieldLabel(ctx, smokeSpeed, "Speed");
        drawFieldLabel(ctx, smokeAmount, "Amount");
        drawFieldLabel(ctx, smokeLength, "Length");
        drawFieldLabel(ctx, smokeSize, "Size");
        drawFieldLabel(ctx, smokeLife, "Life");

        drawFieldLabel(ctx, endRodAlpha, "Alpha");
        drawFieldLabel(ctx, endRodSpeed, "Speed");
        drawFieldLabel(ctx, endRodAmount, "Amount");
        drawFieldLabel(ctx, endRodLength, "Length");
        drawFieldLabel(ctx, endRodSize, "Size");
        drawFieldLabel(ctx, endRodLife, "Life");

        // The name and multiplier labels use the same 3-pixel offset as drawFieldLabel.
        if (emitterNameField != null && emitterNameField.method_1885()) {
            ctx.method_25303(field_22793, "Emitter Name", emitterNameField.method_46426(), emitterNameField.method_46427() - field_22793.field_2127 - 3, headerColor);
        }
        if (gizmoClickMultField != null && gizmoClickMultField.method_1885()) {
            ctx.method_25303(field_22793, "Move x", gizmoClickMultField.method_46426(), gizmoClickMultField.method_46427() - field_22793.field_2127 - 3, headerColor);
        }

        // The base render runs last, so the buttons are drawn over the hand-drawn fields and
        // labels.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * True when the point lies over a visible text field or over any button child. A left press
     * anywhere else starts an orbit instead of reaching the widgets.
     */
    private boolean overUi(double x, double y) {
        if (emitterNameField != null && emitterNameField.method_1885() && emitterNameField.method_25405(x, y)) return true;
        if (gizmoClickMultField != null && gizmoClickMultField.method_1885() && gizmoClickMultField.method_25405(x, y)) return true;

        if (globalSizeField != null && globalSizeField.method_1885() && globalSizeField.method_25405(x, y)) return true;

        if (flamesAlpha != null && flamesAlpha.method_1885() && flamesAlpha.method_25405(x, y)) return true;
        if (flamesSpeed != null && flamesSpeed.method_1885() && flamesSpeed.method_25405(x, y)) return true;
        if (flamesAmount != null && flamesAmount.method_1885() && flamesAmount.method_25405(x, y)) return true;
        if (flamesLength != null && flamesLength.method_1885() && flamesLength.method_25405(x, y)) return true;
        if (flamesSize != null && flamesSize.method_1885() && flamesSize.method_25405(x, y)) return true;
        if (flamesLife != null && flamesLife.method_1885() && flamesLife.method_25405(x, y)) return true;

        if (smokeAlpha != null && smokeAlpha.method_1885() && smokeAlpha.method_25405(x, y)) return true;
        if (smokeSpeed != null && smokeSpeed.method_1885() && smokeSpeed.method_25405(x, y)) return true;
        if (smokeAmount != null && smokeAmount.method_1885() && smokeAmount.method_25405(x, y)) return true;
        if (smokeLength != null && smokeLength.method_1885() && smokeLength.method_25405(x, y)) return true;
        if (smokeSize != null && smokeSize.method_1885() && smokeSize.method_25405(x, y)) return true;
        if (smokeLife != null && smokeLife.method_1885() && smokeLife.method_25405(x, y)) return true;

        if (endRodAlpha != null && endRodAlpha.method_1885() && endRodAlpha.method_25405(x, y)) return true;
        if (endRodSpeed != null && endRodSpeed.method_1885() && endRodSpeed.method_25405(x, y)) return true;
        if (endRodAmount != null && endRodAmount.method_1885() && endRodAmount.method_25405(x, y)) return true;
        if (endRodLength != null && endRodLength.method_1885() && endRodLength.method_25405(x, y)) return true;
        if (endRodSize != null && endRodSize.method_1885() && endRodSize.method_25405(x, y)) return true;
        if (endRodLife != null && endRodLife.method_1885() && endRodLife.method_25405(x, y)) return true;

        // Buttons are found among the screen's children by type; the text fields are checked
        // above, where visibility is tested too.
        for (class_364 e : method_25396()) {
            if (e instanceof class_4185 bw && bw.method_25405(x, y)) return true;
        }
        return false;
    }

    /**
     * A forced commit comes first, so the focused field's text applies to the current selection
     * before any button runs or focus moves.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        commitAllFields(true);

        // A left press away from widgets is consumed and starts a pending orbit, with both the
        // anchor and the last position at the press point. The base handler is skipped, so focus
        // does not change.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && !overUi(click.comp_4798(), click.comp_4799())) {
            pendingLeft = true;
            draggingLeft = false;
            anchorX = click.comp_4798();
            anchorY = click.comp_4799();
            lastX = click.comp_4798();
            lastY = click.comp_4799();
            return true;
        }

        // Other clicks go to the base handler, which runs buttons and moves focus. The new focus
        // is recorded because the old field was already force-committed above, and the next tick
        // should not commit it again as a field just left.
        boolean ok = super.method_25402(click, doubleClick);
        lastFocusedField = getFocusedTextField();
        // A button's action refreshed only the unfocused fields, and focus moves after it runs, so
        // the field that was focused still shows the old selection: refresh it before a tick
        // commits its text to the new one.
        syncFieldsFromSession();
        return ok;
    }

    /**
     * Every left release ends a pending or active orbit and is consumed without reaching the base
     * handler; other buttons pass through to it.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            pendingLeft = false;
            draggingLeft = false;
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * Only left drags that began as a pending orbit move the preview; other drags go to the base
     * handler.
     */
    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25403(click, deltaX, deltaY);
        }

        // Absolute positions from the event are used instead of the passed deltas, and each step
        // is differenced against lastX and lastY.
        double x = click.comp_4798();
        double y = click.comp_4799();

        if (pendingLeft || draggingLeft) {
            // Orbiting only starts once the cursor has moved more than 2 pixels from the press point.
            if (!draggingLeft) {
                double dx0 = x - anchorX;
                double dy0 = y - anchorY;
                // Example: press at (100,100), move to (101,101): the squared distance is 2, below
                // 4, so only the last position moves. At (102,101) it is 5, orbiting starts, and
                // the first step is dx 1, dy 0, measured from the last position.
                if (dx0 * dx0 + dy0 * dy0 < 4.0) {
                    lastX = x;
                    lastY = y;
                    return true;
                }
                draggingLeft = true;
            }

            double dx = x - lastX;
            double dy = y - lastY;
            lastX = x;
            lastY = y;

            // Zero deltas are skipped, so events at an unchanged position never call orbit.
            if (dx != 0.0D || dy != 0.0D) BoosterEditorSession.orbit((float) dx, (float) dy);
            return true;
        }

        return super.method_25403(click, deltaX, deltaY);
    }

    /**
     * Each wheel event zooms by 0.4 times the vertical amount, so 1.0 becomes 0.4 and -2.0 becomes
     * -0.8. Horizontal scrolling is ignored, and the event is always consumed, even over fields.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        float amt = (float) verticalAmount;
        if (amt != 0.0f) BoosterEditorSession.zoomPreview(amt * 0.4f);
        return true;
    }

    /**
     * Reports that this screen does not pause the game.
     */
    public boolean method_25421() {
        return false;
    }

    /**
     * Close path used by Done: a forced commit, a save through the session, then the parent screen
     * is shown again.
     */
    public void method_25419() {
        commitAllFields(true);
        BoosterEditorSession.closeAndSave();
        // Switching screens also runs the removal hook below, so this path can reach closeAndSave
        // a second time.
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Removal hook: commits and saves even when the screen is left without Done, for example when
     * another screen replaces it.
     */
    @Override
    public void method_25432() {
        commitAllFields(true);
        BoosterEditorSession.closeAndSave();
        super.method_25432();
    }
}
