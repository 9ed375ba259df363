/*
 * Holds the visibility rules for apparitions as an immutable record. The compact constructor
 * normalizes out-of-range values, so every instance, including the one from defaults(), has a
 * minimum visible time of at least 0.5, a maximum no lower than that minimum, an approach distance
 * of at least 1.0 and a chance between 0 and 1.
 */
package com.pelmenex.herobrineimmersion.config;

/**
 * Rules governing how, and whether, apparitions become visible to the player.
 */
public record VisibilityConfig(
        boolean requireOutsidePlayerView,
        boolean canAppearBehindPlayer,
        boolean disappearWhenObserved,
        boolean disappearWhenApproached,
        double visibleTimeSecondsMin,
        double visibleTimeSecondsMax,
        double approachDisappearDistance,
        double lookAwayDisappearChance
) {

    public static VisibilityConfig defaults() {
        return new VisibilityConfig(true, true, true, true, 1.5D, 4.0D, 16.0D, 0.25D);
    }

    public VisibilityConfig {
        visibleTimeSecondsMin = Math.max(0.5D, visibleTimeSecondsMin);
        // Runs after the minimum is raised, so min 0.2 and max 0.3 both become 0.5.
        visibleTimeSecondsMax = Math.max(visibleTimeSecondsMin, visibleTimeSecondsMax);
        approachDisappearDistance = Math.max(1.0D, approachDisappearDistance);
        lookAwayDisappearChance = clampChance(lookAwayDisappearChance);
    }

    private static double clampChance(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
