/*
 * Decides at mixin-application time whether this mod's mixins are applied, and lets mixins outside
 * its package through unchanged. The answer is read once and cached in a static field. The
 * jetely.enabled system property takes priority, then general.enabled from jetely.json in the
 * Fabric config directory, and the result is true when neither gives a value or reading throws.
 */
package me.elroto.jetely.mixin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class TogglePlugin implements IMixinConfigPlugin {

    private static final Gson GSON = new Gson();

    private static Boolean enabled;

    private static boolean readEnabled() {
        try {
            String prop = System.getProperty("jetely.enabled");
            // Only "false", ignoring case and surrounding spaces, disables the mixins; any other
            // value, such as "0" or "no", enables them.
            if (prop != null) return !"false".equalsIgnoreCase(prop.trim());
        } catch (Throwable ignored) {}

        try {
            Path p = FabricLoader.getInstance().getConfigDir().resolve("jetely.json");
            if (Files.exists(p)) {
                try (Reader r = Files.newBufferedReader(p)) {
                    Root cfg = GSON.fromJson(r, Root.class);
                    // A file with no general object falls through to true, and one with general
                    // but no enabled key keeps the field default of true.
                    if (cfg != null && cfg.general != null) return cfg.general.enabled;
                }
            }
        } catch (Throwable ignored) {}

        return true;
    }

    private static boolean isEnabled() {
        // The value is cached after the first call, so later edits to the file or property do not
        // change the mixins already decided.
        if (enabled == null) enabled = readEnabled();
        return enabled;
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!mixinClassName.startsWith("me.elroto.jetely.mixin.")) return true;
        return isEnabled();
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }

    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {}

    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) {}

    private static final class Root { @SerializedName("general") General general; }
    private static final class General { @SerializedName("enabled") boolean enabled = true; }
}
