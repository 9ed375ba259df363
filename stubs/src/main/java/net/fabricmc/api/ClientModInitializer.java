package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entry point interface (not Fabric's code). */
public interface ClientModInitializer {
    void onInitializeClient();
}
