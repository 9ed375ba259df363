/*
 * Connects the Fabric connection, level-change and sleep callbacks to the player event tracker.
 * Joins create tracking state and disconnects remove it. Level changes report the destination
 * world and dimension, and sleep start and stop toggle the sleeping flag. Each callback stamps its
 * update with Instant.now() when it runs. Every call to register adds another set of listeners.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Instant;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerLifecycleHandler {
    private ServerLifecycleHandler() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            ServerLevel level = player.level();
            ModEventBus.playerEvents().enterWorld(
                    player.getUUID(),
                    MinecraftEventContext.worldKey(level),
                    MinecraftEventContext.dimensionKey(level),
                    Instant.now()
            );
        });

        // The returned Optional is ignored; a disconnect for an untracked player records nothing.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ModEventBus.playerEvents().exitWorld(handler.player.getUUID(), Instant.now())
        );

        // The destination level is compared with the last dimension the tracker saw; if
        // updatePosition already saw the new dimension, this call finds no difference and records
        // nothing.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
                ModEventBus.playerEvents().updateDimension(
                        player.getUUID(),
                        MinecraftEventContext.worldKey(destination),
                        MinecraftEventContext.dimensionKey(destination),
                        Instant.now()
                )
        );

        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            // Non-player entities are skipped, so only players produce sleep events.
            if (entity instanceof ServerPlayer player) {
                ModEventBus.playerEvents().updateSleeping(
                        player.getUUID(),
                        MinecraftEventContext.worldKey(player.level()),
                        MinecraftEventContext.dimensionKey(player.level()),
                        true,
                        Instant.now()
                );
            }
        });

        EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
            if (entity instanceof ServerPlayer player) {
                ModEventBus.playerEvents().updateSleeping(
                        player.getUUID(),
                        MinecraftEventContext.worldKey(player.level()),
                        MinecraftEventContext.dimensionKey(player.level()),
                        false,
                        Instant.now()
                );
            }
        });

        Log.debug("Server lifecycle handler registered");
    }
}
