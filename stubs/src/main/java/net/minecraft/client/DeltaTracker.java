package net.minecraft.client;

/** Stand-in for Minecraft's frame timing (not Mojang's code): the headless game renders whole ticks only. */
public final class DeltaTracker {
}
