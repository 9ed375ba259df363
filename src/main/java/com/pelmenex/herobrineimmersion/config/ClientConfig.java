/*
 * Client-side toggles for visual, screen and sound effects and debug markers; defaults turns on
 * everything except debug markers.
 */
package com.pelmenex.herobrineimmersion.config;

public record ClientConfig(
        boolean enableVisualEffects,
        boolean enableScreenSubtlety,
        boolean enableClientSounds,
        boolean renderDebugMarkers
) {
    public static ClientConfig defaults() {
        return new ClientConfig(true, true, true, false);
    }
}
