package net.minecraft.world.phys;

/** Stand-in for Minecraft's vector (not Mojang's code). */
public record Vec3(double x, double y, double z) {
}
