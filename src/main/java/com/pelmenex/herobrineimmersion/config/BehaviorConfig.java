/*
 * Rules for when and how often an apparition may appear, with the active-count caps kept at one or
 * more.
 */
package com.pelmenex.herobrineimmersion.config;

public record BehaviorConfig(
        boolean canAppearDuringDay,
        boolean canAppearInCaves,
        boolean canAppearInRainOrFog,
        boolean allowSilentAppearances,
        int maximumActiveApparitionsGlobal,
        int maximumActiveApparitionsPerDimension
) {
    /**
     * Caps of zero or less are raised to 1, so no configuration can disable appearances through
     * these limits.
     */
    public BehaviorConfig {
        maximumActiveApparitionsGlobal = Math.max(1, maximumActiveApparitionsGlobal);
        maximumActiveApparitionsPerDimension = Math.max(1, maximumActiveApparitionsPerDimension);
    }

    /**
     * Allows a single active apparition both globally and per dimension.
     */
    public static BehaviorConfig defaults() {
        return new BehaviorConfig(true, true, true, true, 1, 1);
    }
}
