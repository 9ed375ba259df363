/*
 * Names the three body points sampled on an appearance; AppearanceObservationContext.pointPosition
 * adds each yOffset to the base position, so HEAD sits 1.62 above it.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

public enum AppearanceObservationPoint {
    HEAD("head", 1.62D),
    TORSO("torso", 1.05D),
    LOWER_TORSO("lower_torso", 0.70D);

    private final String id;
    private final double yOffset;

    AppearanceObservationPoint(String id, double yOffset) {
        this.id = id;
        this.yOffset = yOffset;
    }

    public String id() {
        return id;
    }

    public double yOffset() {
        return yOffset;
    }
}
