package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's baked entity models (not Mojang's code). */
public final class EntityModelSet {
    public ModelPart bakeLayer(Identifier layer) {
        return new ModelPart();
    }
}
