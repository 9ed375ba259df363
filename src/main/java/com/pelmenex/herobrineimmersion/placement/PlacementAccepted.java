/*
 * Records the chosen candidate, its final position, its distance, height difference and angle from
 * the player, and the light levels there.
 */
package com.pelmenex.herobrineimmersion.placement;

public record PlacementAccepted(
        PlacementCandidate candidate,
        PlacementPosition position,
        double horizontalDistance,
        double verticalDifference,
        double angleDegrees,
        int blockLight,
        int skyLight
)
{
}
