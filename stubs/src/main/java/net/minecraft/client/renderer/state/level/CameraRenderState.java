package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's camera render state (not Mojang's code). */
public final class CameraRenderState {
    public Vec3 pos;
}
