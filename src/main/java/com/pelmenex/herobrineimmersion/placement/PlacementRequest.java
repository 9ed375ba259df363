/*
 * The player's dimension, position and yaw that a placement is computed around.
 */
package com.pelmenex.herobrineimmersion.placement;

public record PlacementRequest(
        String dimension,
        double playerX,
        double playerY,
        double playerZ,
        double yawDegrees
)
{
}
