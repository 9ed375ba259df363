/*
 * At the end of each server tick, feeds every online player's position and tick count into the
 * player event tracker; the tracker records any resulting events and the returned values are
 * discarded.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Instant;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class PlayerTickEventHandler {
    private PlayerTickEventHandler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // One timestamp is taken per tick and shared by all players in it.
            Instant occurredAt = Instant.now();
            for (var player : server.getPlayerList().getPlayers()) {
                // Position goes first, so a dimension change seen here is recorded before any
                // play-time event of the same tick.
                ModEventBus.playerEvents().updatePosition(
                        player.getUUID(),
                        MinecraftEventContext.worldKey(player.level()),
                        MinecraftEventContext.dimensionKey(player.level()),
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        occurredAt
                );
                ModEventBus.playerEvents().updatePlayedTicks(
                        player.getUUID(),
                        MinecraftEventContext.worldKey(player.level()),
                        MinecraftEventContext.dimensionKey(player.level()),
                        player.tickCount,
                        occurredAt
                );
            }
        });
        Log.debug("Player tick handler registered");
    }
}
