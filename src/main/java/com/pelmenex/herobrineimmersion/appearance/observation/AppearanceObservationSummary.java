/*
 * Holds the final tally for one appearance, the value that
 * AppearanceObservationSessionMetrics.record consumes. Times are in milliseconds and counts in
 * ticks or occurrences. details flattens every field into a string map for logging or reporting,
 * and it uses "none" when there is no observed point and when the angle is not finite.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public record AppearanceObservationSummary(
        UUID appearanceId,
        String type,
        String source,
        long totalTicks,
        long visibleTicks,
        long attentionTicks,
        long attentionEntries,
        boolean gazeConfirmed,
        long timeToFirstVisibilityMs,
        long gazeConfirmedAfterMs,
        long gazeLostCount,
        AppearanceObservationPoint mostObservedPoint,
        double minimumAngleDegrees,
        String finalRemovalReason
) {

    /**
     * Map.entry rejects null values, so type, source and finalRemovalReason must be non-null, and
     * appearanceId must be non-null for toString; an angle that is NaN or infinite prints as
     * "none" instead of a number.
     */
    public Map<String, String> details() {
        return Map.ofEntries(
                Map.entry("appearance_id", appearanceId.toString()),
                Map.entry("type", type),
                Map.entry("source", source),
                Map.entry("total_ticks", Long.toString(totalTicks)),
                Map.entry("visible_ticks", Long.toString(visibleTicks)),
                Map.entry("attention_ticks", Long.toString(attentionTicks)),
                Map.entry("attention_entries", Long.toString(attentionEntries)),
                Map.entry("gaze_confirmed", Boolean.toString(gazeConfirmed)),
                Map.entry("time_to_first_visibility_ms", Long.toString(timeToFirstVisibilityMs)),
                Map.entry("gaze_confirmed_after_ms", Long.toString(gazeConfirmedAfterMs)),
                Map.entry("gaze_lost_count", Long.toString(gazeLostCount)),
                Map.entry("most_observed_point", mostObservedPoint == null ? "none" : mostObservedPoint.id()),
                Map.entry("minimum_angle_degrees", Double.isFinite(minimumAngleDegrees)
                        ? formatDouble(minimumAngleDegrees)
                        : "none"),
                Map.entry("final_removal_reason", finalRemovalReason)
        );
    }

    /**
     * Uses two decimals and Locale.ROOT, so the separator is always a dot whatever the system
     * locale; for example, 7.5 becomes "7.50" and 12.3 becomes "12.30".
     */
    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
