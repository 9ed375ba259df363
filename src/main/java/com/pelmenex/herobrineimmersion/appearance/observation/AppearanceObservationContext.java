/*
 * Holds one snapshot of what the observer can see of an appearance: validity flags, camera
 * position and facing, the appearance's base position, and per-point line-of-sight results.
 * pointVisible and pointPosition both take an AppearanceObservationPoint, so a caller can pair
 * each point's sight flag with that point's position raised above the base.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.Objects;

public record AppearanceObservationContext(
        boolean worldValid,
        boolean playerValid,
        boolean sameDimension,
        boolean chunkLoaded,
        AppearanceObservationVector cameraPosition,
        AppearanceObservationVector cameraDirection,
        AppearanceObservationVector appearancePosition,
        boolean headLineOfSight,
        boolean torsoLineOfSight,
        boolean lowerTorsoLineOfSight
) {

    public AppearanceObservationContext {
        // Missing camera data falls back to the origin looking along +Z, while a missing
        // appearance position throws NullPointerException straight away.
        cameraPosition = cameraPosition == null ? new AppearanceObservationVector(0.0D, 0.0D, 0.0D) : cameraPosition;
        cameraDirection = cameraDirection == null ? new AppearanceObservationVector(0.0D, 0.0D, 1.0D) : cameraDirection;
        appearancePosition = Objects.requireNonNull(appearancePosition, "appearancePosition");
    }

    public boolean pointVisible(AppearanceObservationPoint point) {
        return switch (point) {
            case HEAD -> headLineOfSight;
            case TORSO -> torsoLineOfSight;
            case LOWER_TORSO -> lowerTorsoLineOfSight;
        };
    }

    public AppearanceObservationVector pointPosition(AppearanceObservationPoint point) {
        return appearancePosition.add(0.0D, point.yOffset(), 0.0D);
    }
}
