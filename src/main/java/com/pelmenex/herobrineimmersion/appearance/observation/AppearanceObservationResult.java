/*
 * Bundles the outcome of one evaluation: the current state, the visibility and gaze flags, the
 * nearest target point and its angle, attention ticks, an optional loss reason and the events
 * raised. The events list cannot be modified after construction. skipped builds the value used
 * when no evaluation took place.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.List;
import java.util.Optional;

public record AppearanceObservationResult(
        boolean evaluated,
        AppearanceObservationState state,
        boolean visible,
        boolean inAttentionCone,
        boolean gazeConfirmed,
        AppearanceObservationPoint targetPoint,
        double angleDegrees,
        long attentionTicks,
        AppearanceObservationLossReason lossReason,
        List<AppearanceObservationEvent> events
) {

    public AppearanceObservationResult {
        // Copies events into an unmodifiable list, with null becoming empty, so later changes to
        // the caller's list do not reach the result.
        events = List.copyOf(events == null ? List.of() : events);
    }

    /**
     * Marks a tick that was not evaluated: evaluated is false, there is no target point, the angle
     * is NaN so it fails any numeric comparison, and the loss reason is APPEARANCE_REMOVED.
     */
    public static AppearanceObservationResult skipped() {
        return new AppearanceObservationResult(
                false,
                AppearanceObservationState.NOT_VISIBLE,
                false,
                false,
                false,
                null,
                Double.NaN,
                0L,
                AppearanceObservationLossReason.APPEARANCE_REMOVED,
                List.of()
        );
    }

    public Optional<AppearanceObservationPoint> targetPointOrEmpty() {
        return Optional.ofNullable(targetPoint);
    }

    public Optional<AppearanceObservationLossReason> lossReasonOrEmpty() {
        return Optional.ofNullable(lossReason);
    }
}
