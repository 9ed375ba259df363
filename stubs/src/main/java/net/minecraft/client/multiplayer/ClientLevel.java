package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client level (not Mojang's code): in singleplayer, a view of the server's level. */
public final class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
    }
}
