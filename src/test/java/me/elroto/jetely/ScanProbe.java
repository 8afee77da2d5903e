package me.elroto.jetely;

import java.nio.file.Files;
import java.nio.file.Path;

import me.elroto.jetely.util.AssetScanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/** Run in a JVM of its own: one start and one frame, then prints the models known and the marker. */
public final class ScanProbe {
    public static void main(String[] args) throws Exception {
        class_310 mc = new class_310();
        mc.field_1687 = new class_638();
        mc.field_1724 = new class_746();
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
        mc.field_1773.method_3188(new class_9779(1.0F));
        System.out.println("bases=" + AssetScanner.getModelBases()
                + " marker=" + Files.exists(Path.of("config/jetely_models/.first_scan")));
    }
}
