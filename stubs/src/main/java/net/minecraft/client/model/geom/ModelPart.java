package net.minecraft.client.model.geom;

/** Stand-in for Minecraft's model part (not Mojang's code): no geometry, as nothing is drawn. */
public final class ModelPart {
}
