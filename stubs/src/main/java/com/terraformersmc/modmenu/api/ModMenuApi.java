// Stand-in for Mod Menu's API: the `modmenu` entry point of fabric.mod.json implements it.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
