package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's server-side player (not Mojang's code). */
public final class ServerPlayer extends Player {
    private ServerLevel level;

    public ServerPlayer(UUID uuid, ServerLevel level) {
        super(uuid);
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }

    public void setServerLevel(ServerLevel level) {
        this.level = level;
    }
}
