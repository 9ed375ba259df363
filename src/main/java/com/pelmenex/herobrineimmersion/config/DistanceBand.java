/*
 * Four ascending distance bounds.
 */
package com.pelmenex.herobrineimmersion.config;

public record DistanceBand(
        int minimumDistance,
        int idealMinimumDistance,
        int idealMaximumDistance,
        int maximumDistance
) {
    /**
     * Each bound is raised to at least the one before it, so (0, 10, 5, 3) becomes (1, 10, 10,
     * 10).
     */
    public DistanceBand {
        minimumDistance = Math.max(1, minimumDistance);
        idealMinimumDistance = Math.max(minimumDistance, idealMinimumDistance);
        idealMaximumDistance = Math.max(idealMinimumDistance, idealMaximumDistance);
        maximumDistance = Math.max(idealMaximumDistance, maximumDistance);
    }
}
