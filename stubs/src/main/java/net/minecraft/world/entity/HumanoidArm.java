package net.minecraft.world.entity;

/** Stand-in for Minecraft's arm sides (not Mojang's code). */
public enum HumanoidArm {
    LEFT,
    RIGHT
}
