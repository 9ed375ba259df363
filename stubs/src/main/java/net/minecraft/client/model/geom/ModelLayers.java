package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's model layer ids (not Mojang's code). */
public final class ModelLayers {
    public static final Identifier PLAYER = Identifier.withDefaultNamespace("player");

    private ModelLayers() {
    }
}
