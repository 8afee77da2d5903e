// Stand-in for Fabric Loader's client entry point type: the `client` entry points of fabric.mod.json implement it.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
