/*
 * A point to test: an attempt number (from 1 when generated), x and z, and its distance and angle
 * from the player's facing.
 */
package com.pelmenex.herobrineimmersion.placement;

public record PlacementCandidate(
        int attempt,
        double x,
        double z,
        double horizontalDistance,
        double relativeAngleDegrees
)
{
}
