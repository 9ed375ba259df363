package net.minecraft.world.level;

/** Stand-in for Minecraft's light layers (not Mojang's code). */
public enum LightLayer {
    SKY,
    BLOCK
}
