package net.minecraft.world.level.material;

/** Stand-in for Minecraft's fluid type (not Mojang's code). */
public final class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
