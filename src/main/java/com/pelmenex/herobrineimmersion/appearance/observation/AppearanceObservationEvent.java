/*
 * Records one observation transition with its tick, elapsed milliseconds and angle; targetPoint
 * and lossReason may be null, and the two accessors wrap them in Optional so callers need no null
 * checks.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.Optional;

public record AppearanceObservationEvent(
        AppearanceObservationEventType type,
        long tick,
        long elapsedMs,
        AppearanceObservationPoint targetPoint,
        double angleDegrees,
        AppearanceObservationLossReason lossReason
) {

    public Optional<AppearanceObservationPoint> targetPointOrEmpty() {
        return Optional.ofNullable(targetPoint);
    }

    public Optional<AppearanceObservationLossReason> lossReasonOrEmpty() {
        return Optional.ofNullable(lossReason);
    }
}
