/*
 * Checks in three child JVMs that the mod's mixins reach all seven classes Probe inspects by
 * default, and none when either -Djetely.enabled=false or general.enabled false in
 * config/jetely.json turns the mod off.
 */
package me.elroto.jetely;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixinSwitchTest {
    @Test
    void switchKeepsEveryMixinOutOrLetsAllIn(@TempDir Path dir) throws Exception {
        assertTrue(Game.child(dir.resolve("default"), Probe.class).contains("applied=7"));
        assertTrue(Game.child(dir.resolve("property"), Probe.class, "-Djetely.enabled=false").contains("applied=0"));
        // Each case runs in its own subfolder, so this file cannot reach the first two cases.
        Game.write(dir.resolve("file/config/jetely.json"), "{\"general\":{\"enabled\":false}}");
        assertTrue(Game.child(dir.resolve("file"), Probe.class).contains("applied=0"));
    }
}
