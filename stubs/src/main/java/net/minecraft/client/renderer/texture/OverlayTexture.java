package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's overlay texture coordinates (not Mojang's code). */
public final class OverlayTexture {
    /**
     * Nonzero in Minecraft.
     */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {
    }
}
