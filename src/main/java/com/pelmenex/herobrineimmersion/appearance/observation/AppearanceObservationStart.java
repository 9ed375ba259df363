/*
 * Describes a newly started appearance; the compact constructor requires an id and a position,
 * normalizes the text fields and clamps a negative duration to zero.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public record AppearanceObservationStart(
        UUID appearanceId,
        String type,
        String renderSpace,
        String source,
        String dimension,
        AppearanceObservationVector position,
        long durationMs
) {

    public AppearanceObservationStart {
        appearanceId = Objects.requireNonNull(appearanceId, "appearanceId");
        type = normalize(type);
        renderSpace = normalize(renderSpace);
        source = normalize(source);
        dimension = normalize(dimension);
        position = Objects.requireNonNull(position, "position");
        if (durationMs < 0L) {
            durationMs = 0L;
        }
    }

    /**
     * Null or blank text becomes "unknown"; any other value is trimmed and lowercased with
     * Locale.ROOT, so " Nether " becomes "nether".
     */
    private static String normalize(String value) {
        return value == null || value.isBlank() ? "unknown" : value.trim().toLowerCase(Locale.ROOT);
    }
}
