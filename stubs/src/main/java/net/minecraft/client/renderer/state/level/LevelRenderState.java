package net.minecraft.client.renderer.state.level;

/** Stand-in for Minecraft's level render state (not Mojang's code). */
public final class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
