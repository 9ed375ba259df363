package net.minecraft.world.level.material;

/** Stand-in for Minecraft's fluid state (not Mojang's code). */
public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }
}
