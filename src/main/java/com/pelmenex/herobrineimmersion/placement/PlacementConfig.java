/*
 * Holds the ranges and limits that placement uses. distantSilhouetteDefaults gives one preset: 18
 * to 32 blocks away, plus or minus 55 degrees of arc, a 4-block height limit, 8 candidates, and
 * only the overworld.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Set;

public record PlacementConfig(
        double minHorizontalDistance,
        double maxHorizontalDistance,
        double minRelativeAngleDegrees,
        double maxRelativeAngleDegrees,
        double maxVerticalDifference,
        int maxCandidates,
        long normalDurationMs,
        Set<String> allowedDimensions
)
{
    public static PlacementConfig distantSilhouetteDefaults()
    {
        return new PlacementConfig(
                18.0,
                32.0,
                -55.0,
                55.0,
                4.0,
                8,
                2500L,
                Set.of("minecraft:overworld")
        );
    }

    /**
     * A null dimension returns false before contains is called; some sets, including those from
     * Set.of, throw on a null lookup.
     */
    public boolean allowsDimension(String dimension)
    {
        return dimension != null && allowedDimensions.contains(dimension);
    }
}
