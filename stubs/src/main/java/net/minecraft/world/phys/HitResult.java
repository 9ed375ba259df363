package net.minecraft.world.phys;

/** Stand-in for Minecraft's ray hit result (not Mojang's code). */
public abstract class HitResult {
    private final Type type;

    protected HitResult(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        MISS,
        BLOCK
    }
}
