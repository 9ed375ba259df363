/*
 * Derives plain string keys and a weather state from a server level for event tracking.
 */
package com.pelmenex.herobrineimmersion.event;

import net.minecraft.server.level.ServerLevel;

final class MinecraftEventContext {

    private MinecraftEventContext() {
    }

    static String worldKey(ServerLevel level) {
        return level.getServer().getWorldData().getLevelName();
    }

    static String dimensionKey(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    static WeatherState weather(ServerLevel level) {
        // Thunder is checked first, so a thundering level reports THUNDER even while it is also
        // raining.
        if (level.isThundering()) {
            return WeatherState.THUNDER;
        }
        if (level.isRaining()) {
            return WeatherState.RAIN;
        }
        return WeatherState.CLEAR;
    }
}
