package me.elroto.jetely;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import me.elroto.jetely.config.Config;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * The host as the tests drive it: one stand-in client per test JVM, started in the working
 * directory with fixtures a player would have added, the local player gliding in third person.
 * Models: ships/jet in a resource pack (with jet_e.png), user/plane in the user folder (no _e).
 */
final class Game {
    static final String JET_OBJ = "v -1 0 0\nv 1 0 0\nv 1 0 -2\nv -1 0 -2\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nf 1/1 2/2 3/3 4/4\n";
    static final String BOOSTERS = "{\"jet\": {\"boosters\": [{\"x\": 0, \"y\": 0, \"z\": 1, \"name\": \"Main\","
            + " \"flames\": {\"enabled\": true}, \"smoke\": {\"enabled\": true}, \"endRod\": {\"enabled\": true}}]}}";

    static class_310 mc;
    static class_746 player;

    private Game() {}

    static synchronized class_310 start() throws IOException {
        if (mc != null) return mc;
        Path dir = Path.of("").toAbsolutePath();
        delete(dir.resolve("config"));
        delete(dir.resolve("resourcepacks"));
        Path pack = dir.resolve("resourcepacks/pack/assets/jetely/models/custom/ships");
        write(pack.resolve("jet.obj"), JET_OBJ);
        png(pack.resolve("jet.png"));
        png(pack.resolve("jet_e.png"));
        Path user = dir.resolve("config/jetely_models/models/user");
        write(user.resolve("plane.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        png(user.resolve("plane.png"));
        write(dir.resolve("config/jetely_boosters.json"), BOOSTERS);

        mc = new class_310();
        mc.field_1687 = new class_638();
        player = new class_746();
        player.method_5814(0.0, 64.0, 0.0);
        player.method_18799(new class_243(0.0, 0.0, 0.8));
        player.setGliding(true);
        mc.field_1687.addEntity(player);
        mc.field_1724 = player;
        mc.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
        return mc;
    }

    /**
     * Starts the client if needed and puts it back as start left it: no screen, the player at
     * (0, 64, 0) facing +Z, gliding at 0.8 blocks a tick in third person, default settings with
     * ships/jet selected, nothing drawn or spawned.
     */
    static Config reset() throws Exception {
        start();
        mc.method_1507(null);
        player.method_5814(0.0, 64.0, 0.0);
        player.method_36456(0.0F);
        player.method_36457(0.0F);
        player.method_18799(new class_243(0.0, 0.0, 0.8));
        player.setGliding(true);
        player.playedSounds.clear();
        mc.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);
        mc.method_22940().method_23000().buffers.clear();
        mc.field_1713.particles.clear();
        Config cfg = freshConfig();
        cfg.elytra.selectedModel = "ships/jet";
        return cfg;
    }

    /** Fresh default settings, as if config/jetely.json had never been written. */
    static Config freshConfig() throws Exception {
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("jetely.json"));
        Field f = Config.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Config.get();
    }

    /** One world frame at the end of the tick, after clearing what earlier frames drew and spawned. */
    static void frame() {
        frame(1.0F);
    }

    static void frame(float tickProgress) {
        mc.method_22940().method_23000().buffers.clear();
        mc.field_1713.particles.clear();
        mc.field_1773.method_3188(new class_9779(tickProgress));
    }

    /** Vertices the last frames gave the layer of this kind ("eyes", "entity_cutout_no_cull"...). */
    static int vertices(String layerKind) {
        return mc.method_22940().method_23000().buffers.entrySet().stream()
                .filter(e -> e.getKey().toString().startsWith(layerKind + "("))
                .mapToInt(e -> e.getValue().vertices.size()).sum();
    }

    static List<class_4588.Vertex> allVertices() {
        List<class_4588.Vertex> out = new ArrayList<>();
        mc.method_22940().method_23000().buffers.values().forEach(b -> out.addAll(b.vertices));
        return out;
    }

    static long particles(String type) {
        return mc.field_1713.particles.stream().filter(p -> p.type.toString().equals(type)).count();
    }

    /** Runs main in a JVM of its own, with the agent, in dir; returns what it printed. */
    static String child(Path dir, Class<?> main, String... jvmArgs) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
        cmd.addAll(List.of(jvmArgs));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), main.getName()));
        Files.createDirectories(dir);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new AssertionError("child failed:\n" + out);
        return out;
    }

    static void write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    static void png(Path p) throws IOException {
        Files.createDirectories(p.getParent());
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", p.toFile());
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
