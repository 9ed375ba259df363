package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's player (not Mojang's code). */
public class Player extends LivingEntity {
    public Player(UUID uuid) {
        super(uuid);
    }
}
