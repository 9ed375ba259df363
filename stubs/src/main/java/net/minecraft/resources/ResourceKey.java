package net.minecraft.resources;

/** Stand-in for Minecraft's registry key (not Mojang's code). */
public record ResourceKey<T>(Identifier identifier) {
}
