/*
 * Holds an immutable snapshot of world and player state, timestamps and weather for judging
 * natural appearances. The compact constructor fills in defaults, and `since` measures the time
 * from a recorded event to `now`.
 */
package com.pelmenex.herobrineimmersion.natural;

import com.pelmenex.herobrineimmersion.event.TimeOfDayPhase;
import com.pelmenex.herobrineimmersion.event.WeatherState;

import java.time.Duration;
import java.time.Instant;

public record NaturalAppearanceContext(
        Instant now,
        boolean worldValid,
        boolean playerValid,
        String dimension,
        boolean playerDead,
        boolean playerSpectator,
        boolean playerSleeping,
        boolean appearanceActive,
        boolean worldReady,
        Instant sessionStartedAt,
        Instant worldJoinedAt,
        Instant respawnedAt,
        Instant dimensionChangedAt,
        Instant returnedToOverworldAt,
        Instant sleepFinishedAt,
        WeatherState weather,
        TimeOfDayPhase timeOfDayPhase,
        double distanceSinceWouldSpawnBlocks
) {
    private static final String OVERWORLD = "minecraft:overworld";

    /**
     * A null or blank dimension becomes "unknown" and a null weather becomes UNKNOWN, so the
     * accessors never return null for these fields.
     */
    public NaturalAppearanceContext {
        if (dimension == null || dimension.isBlank()) {
            dimension = "unknown";
        }
        if (weather == null) {
            weather = WeatherState.UNKNOWN;
        }
    }

    public boolean inOverworld() {
        // Only an exact id match counts, so "unknown" is never the overworld.
        return OVERWORLD.equals(dimension);
    }

    // A missing timestamp counts as very long ago.
    public Duration since(Instant instant) {
        if (instant == null) {
            return Duration.ofDays(3650);
        }
        Duration duration = Duration.between(instant, now);
        // An instant later than `now` gives zero rather than a negative duration.
        return duration.isNegative() ? Duration.ZERO : duration;
    }
}
