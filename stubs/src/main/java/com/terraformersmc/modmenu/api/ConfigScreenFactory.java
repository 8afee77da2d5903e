// Stand-in for Mod Menu's factory of a mod's config screen; Mod Menu calls it with its own screen as parent.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
