package net.minecraft.world.level.material;

/** Stand-in for Minecraft's fluid list (not Mojang's code). */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();
    public static final Fluid FLOWING_WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();
    public static final Fluid FLOWING_LAVA = new Fluid();

    private Fluids() {
    }
}
