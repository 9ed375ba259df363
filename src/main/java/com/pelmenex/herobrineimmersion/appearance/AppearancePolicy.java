/*
 * Holds the thresholds the appearance engine checks and normalizes them on construction, so the
 * engine never sees nulls or negatives. Missing or negative durations become zero and a negative
 * distance becomes 0. Null or empty trigger or dimension sets fall back to the defaults.
 */
package com.pelmenex.herobrineimmersion.appearance;

import com.pelmenex.herobrineimmersion.event.GameEventType;

import java.time.Duration;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public record AppearancePolicy(
        boolean enabled,
        Duration minimumTimeSincePreviousEvent,
        Duration minimumPlayTime,
        double minimumDistanceTraveledBlocks,
        Set<GameEventType> triggerEvents,
        Set<String> allowedDimensions)
{
    public AppearancePolicy
    {
        if (minimumTimeSincePreviousEvent == null || minimumTimeSincePreviousEvent.isNegative())
        {
            minimumTimeSincePreviousEvent = Duration.ZERO;
        }
        if (minimumPlayTime == null || minimumPlayTime.isNegative())
        {
            minimumPlayTime = Duration.ZERO;
        }
        minimumDistanceTraveledBlocks = Math.max(0.0, minimumDistanceTraveledBlocks);
        // Set.copyOf makes the stored set unmodifiable and rejects null elements.
        triggerEvents = Set.copyOf(triggerEvents == null || triggerEvents.isEmpty() ? defaultTriggerEvents() : triggerEvents);
        // Dimensions are trimmed and lowercased to match the engine's handling of an event's
        // dimension, so " Minecraft:Overworld " becomes minecraft:overworld. If every entry is
        // blank, the result is an empty set rather than the defaults, and no dimension can pass.
        allowedDimensions = Set.copyOf(allowedDimensions == null || allowedDimensions.isEmpty()
                ? defaultAllowedDimensions()
                : normalizedDimensions(allowedDimensions));
    }

    /**
     * Ready-made policy: enabled, a 5-minute gap between events, 1 minute of play, 16 blocks, the
     * default triggers and the overworld only.
     */
    public static AppearancePolicy defaults()
    {
        return new AppearancePolicy(
                true,
                Duration.ofMinutes(5),
                Duration.ofMinutes(1),
                16.0,
                defaultTriggerEvents(),
                defaultAllowedDimensions());
    }

    public static Set<GameEventType> defaultTriggerEvents()
    {
        return Set.of(
                GameEventType.DIMENSION_CHANGED,
                GameEventType.SLEEP_FINISHED,
                GameEventType.WEATHER_CHANGED,
                GameEventType.TIME_OF_DAY_CHANGED,
                GameEventType.DISTANCE_TRAVELED,
                GameEventType.PLAY_TIME_ADVANCED);
    }

    public static Set<String> defaultAllowedDimensions()
    {
        return Set.of("minecraft:overworld");
    }

    private static Set<String> normalizedDimensions(Set<String> dimensions)
    {
        return dimensions.stream()
                .filter(dimension -> dimension != null && !dimension.isBlank())
                .map(dimension -> dimension.trim().toLowerCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
    }
}
