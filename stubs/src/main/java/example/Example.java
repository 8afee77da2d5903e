// The example: the stand-in host's part only. It starts the stand-in client in the working
// directory with the local player gliding in third person, calls the mod's client entry points,
// plays a few frames and the player's feature renders, and prints what the mod did.
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10034;
import net.minecraft.class_10045;
import net.minecraft.class_10046;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_746;
import net.minecraft.class_925;
import net.minecraft.class_970;
import net.minecraft.class_979;
import net.minecraft.class_989;
import net.minecraft.class_9779;

public final class Example {
    public static void main(String[] args) {
        class_310 mc = new class_310();
        mc.field_1687 = new class_638();
        class_746 player = new class_746();
        player.method_5814(0.0, 100.0, 0.0);
        player.method_36456(30.0F);
        player.method_36457(10.0F);
        player.method_18799(new class_243(-0.4, -0.1, 0.7));
        player.setGliding(true);
        mc.field_1687.addEntity(player);
        mc.field_1724 = player;
        mc.field_1690.method_31043(class_5498.THIRD_PERSON_BACK);

        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
        System.out.println("Game directory: " + mc.field_1697);

        for (int frame = 0; frame < 3; frame++) {
            mc.method_1574();
            mc.field_1773.method_3188(new class_9779(1.0F));
        }

        System.out.println("Vertices drawn per render layer (3 frames):");
        for (Map.Entry<class_1921, class_4588> e : mc.method_22940().method_23000().buffers.entrySet()) {
            System.out.println("  " + e.getKey() + ": " + e.getValue().vertices.size());
        }

        Map<String, Integer> particles = new TreeMap<>();
        for (class_703 p : mc.field_1713.particles) particles.merge(p.type.toString(), 1, Integer::sum);
        System.out.println("Particles spawned per type: " + particles);

        System.out.println("Player at " + new class_243(player.method_23317(), player.method_23318(), player.method_23321())
                + ", camera at " + mc.field_1773.method_19418().method_71156());

        class_11659 queue = new class_11659();
        class_10034 state = new class_10034();
        state.field_53411 = true;
        new class_970().render(new class_4587(), queue, 0, state, 0.0F, 0.0F);
        new class_979().render(new class_4587(), queue, 0, state, 0.0F, 0.0F);
        new class_989().render(new class_4587(), queue, 0, state, 0.0F, 0.0F);
        new class_925().render(new class_10046(), new class_4587(), queue, new class_12075());
        new class_925().render(new class_10045(), new class_4587(), queue, new class_12075());
        List<String> skipped = new ArrayList<>(List.of("armor", "elytra", "held_item", "tnt_minecart", "minecart"));
        skipped.removeAll(queue.submitted);
        System.out.println("Feature and minecart renders: drawn " + queue.submitted + ", skipped by the mod " + skipped);
    }
}
