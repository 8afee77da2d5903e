// Stand-in for Minecraft's entity render layer factories.
package net.minecraft;

public final class class_12249 {
    private class_12249() {}

    /**
     * Builds a bare named layer, while the game's layers also carry shader and blend state.
     */
    public static class_1921 method_75990(class_2960 texture) { return new class_1921("entity_cutout", texture); }

    public static class_1921 method_75994(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }

    public static class_1921 method_76000(class_2960 texture) { return new class_1921("entity_translucent", texture); }

    public static class_1921 method_76002(class_2960 texture) { return new class_1921("entity_translucent_emissive", texture); }

    public static class_1921 method_76014(class_2960 texture) { return new class_1921("eyes", texture); }
}
