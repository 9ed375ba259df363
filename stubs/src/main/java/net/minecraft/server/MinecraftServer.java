package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

/** Stand-in for Minecraft's server (not Mojang's code): its levels, players and world name. */
public final class MinecraftServer {
    private final WorldData worldData;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    @SafeVarargs
    public MinecraftServer(String levelName, ResourceKey<Level>... dimensions) {
        this.worldData = new WorldData(levelName);
        // Minecraft creates levels from its dimension registry; here each key passed gets one, and
        // a repeated key keeps the last.
        for (ResourceKey<Level> dimension : dimensions) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }
}
