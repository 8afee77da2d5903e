package me.elroto.jetely;

import me.elroto.jetely.config.Config;
import me.elroto.jetely.model.ObjLoader;
import me.elroto.jetely.model.ObjMesh;
import me.elroto.jetely.render.AfterburnerRenderer;
import me.elroto.jetely.render.ObjRenderer;
import me.elroto.jetely.sound.JetelySounds;
import me.elroto.jetely.util.AssetScanner;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

/**
 * Client entry point. WorldRendererMixin calls renderWorld twice a frame: the first pass draws the
 * selected model on every gliding entity, the second emits its afterburner particles.
 */
public final class JetElyClient implements ClientModInitializer {
    /**
     * The first-run scan waits for the first frame, when the client's resources are loaded.
     */
    private static boolean firstScanDone = false;

    @Override
    public void onInitializeClient() {
        Config.get();
        JetelySounds.init();
        AssetScanner.init();
    }

    public static void renderWorld(class_4587 matrices, class_4597 vertexConsumers, float tickDelta,
                                   double camX, double camY, double camZ, boolean particlesPass) {
        Config cfg = Config.get();
        if (!cfg.general.enabled) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;

        if (!firstScanDone) {
            firstScanDone = true;
            AssetScanner.initFirstScan(mc.method_1478());
        }

        String model = cfg.elytra.selectedModel;
        if (model == null || model.isBlank()) return;
        Config.ModelSettings set = cfg.elytra.getPerModel(model);

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof class_1309 living) || !living.method_6128()) continue;

            // Raised about one block, where AfterburnerRenderer.isSelfOrigin looks for the player.
            class_243 pos = entity.method_30950(tickDelta);
            class_243 origin = new class_243(pos.field_1352, pos.field_1351 + 1.0, pos.field_1350);
            // Turned as the editor preview turns its model, with no roll.
            float yaw = 180.0F - entity.method_36454();
            float pitch = -entity.method_36455();

            if (particlesPass) {
                float throttle = class_3532.method_15363((float) entity.method_18798().method_1033(), 0.0F, 1.0F);
                AfterburnerRenderer.renderForModelBaseWorld(model, tickDelta, throttle, true, origin,
                        yaw, pitch, 0.0F, set.offset, set.rotation, set.scale);
                continue;
            }

            // The local player's own model would fill a first-person view.
            if (entity == mc.field_1724 && mc.field_1690.method_31044().method_31034()) continue;

            ObjMesh mesh = ObjLoader.load(model);
            if (mesh == null || mesh.isEmpty()) continue;

            // Same order as the afterburner's model-to-world matrix, so the particles leave the
            // model's boosters.
            matrices.method_22903();
            matrices.method_22904(origin.field_1352 - camX, origin.field_1351 - camY, origin.field_1350 - camZ);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
            matrices.method_46416(set.offset[0], set.offset[1], set.offset[2]);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(set.rotation[1]));
            ObjRenderer.render(mesh, ObjLoader.getTexture(model), matrices, vertexConsumers, 15728880, set.scale,
                    0f, 0f, 0f, 0f, 0f, 0f);
            matrices.method_22909();
        }
    }
}
