/*
 * After each level tick, reports the overworld's weather and clock time to the world event
 * tracker, which decides whether a change event is due. Other dimensions are skipped, so only
 * overworld states are fed by this handler.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Instant;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.level.Level;

public final class WorldTickEventHandler {
    private WorldTickEventHandler() {
    }

    public static void register() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            if (!level.dimension().equals(Level.OVERWORLD)) {
                return;
            }

            // The weather and time-of-day updates share one timestamp and the same game time.
            Instant occurredAt = Instant.now();
            String worldKey = MinecraftEventContext.worldKey(level);
            String dimensionKey = MinecraftEventContext.dimensionKey(level);
            long gameTimeTicks = level.getGameTime();
            ModEventBus.worldEvents().updateWeather(
                    worldKey,
                    dimensionKey,
                    MinecraftEventContext.weather(level),
                    gameTimeTicks,
                    occurredAt
            );
            // The overworld clock time is passed as the time of day and is turned into a phase by
            // TimeOfDayPhase.fromTicks.
            ModEventBus.worldEvents().updateTimeOfDay(
                    worldKey,
                    dimensionKey,
                    level.getOverworldClockTime(),
                    gameTimeTicks,
                    occurredAt
            );
        });
        Log.debug("World tick handler registered");
    }
}
