package net.minecraft.client.renderer.feature;

/** Stand-in for Minecraft's model feature renderer (not Mojang's code): only its crumbling overlay type. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public static final class CrumblingOverlay {
    }
}
