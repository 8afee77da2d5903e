package me.elroto.jetely;

import java.util.Arrays;

import me.elroto.jetely.config.Config;

/**
 * Run in a JVM of its own: prints how many of the mixin targets the mod's mixins reached and the
 * settings it loaded. With -Dprobe.save=true it changes settings and saves them instead.
 */
public final class Probe {
    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("probe.save")) {
            Config c = Config.get();
            c.general.enabled = false;
            c.elytra.selectedModel = "ships/jet";
            c.elytra.getPerModel("jet").scale = 2.5F;
            c.tnt.hideVanilla = false;
            c.save();
            return;
        }
        int applied = 0;
        for (String t : new String[]{"class_4184", "class_3940", "class_970", "class_979", "class_989", "class_925", "class_761"}) {
            Class<?> c = Class.forName("net.minecraft." + t);
            if (Arrays.stream(c.getInterfaces()).anyMatch(i -> i.getName().startsWith("me.elroto"))
                    || Arrays.stream(c.getDeclaredMethods()).anyMatch(m -> m.getName().contains("jetely$"))) applied++;
        }
        Config c = Config.get();
        System.out.println("applied=" + applied + " enabled=" + c.general.enabled + " model=" + c.elytra.selectedModel
                + " scale=" + c.elytra.getPerModel("ships/jet").scale + " hideVanilla=" + c.tnt.hideVanilla);
    }
}
