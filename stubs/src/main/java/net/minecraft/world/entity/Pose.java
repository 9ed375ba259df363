package net.minecraft.world.entity;

/** Stand-in for Minecraft's entity poses (not Mojang's code). */
public enum Pose {
    STANDING
}
