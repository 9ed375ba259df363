package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/** Stand-in for Minecraft's player model (not Mojang's code). */
public final class PlayerModel extends HumanoidModel {
    /**
     * Ignores both arguments; Minecraft's builds parts from root.
     */
    public PlayerModel(ModelPart root, boolean slim) {
    }
}
