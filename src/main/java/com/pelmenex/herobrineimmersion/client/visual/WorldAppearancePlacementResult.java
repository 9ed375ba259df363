/*
 * Client-side record of an accepted placement. It copies the engine's position into a Vec3 along
 * with the distance, angle and light values, and adds a body yaw and dimension that from takes
 * from the caller rather than from PlacementAccepted.
 */
package com.pelmenex.herobrineimmersion.client.visual;

import com.pelmenex.herobrineimmersion.placement.PlacementAccepted;

import net.minecraft.world.phys.Vec3;

public record WorldAppearancePlacementResult(
        Vec3 position,
        float bodyYawDegrees,
        double horizontalDistance,
        double verticalDifference,
        double angleDegrees,
        int blockLight,
        int skyLight,
        String dimension
) {
    /**
     * Copies each accepted field one to one; the x, y and z coordinates are repacked into a new
     * Vec3.
     */
    public static WorldAppearancePlacementResult from(PlacementAccepted accepted, float bodyYawDegrees, String dimension) {
        return new WorldAppearancePlacementResult(
                new Vec3(accepted.position().x(), accepted.position().y(), accepted.position().z()),
                bodyYawDegrees,
                accepted.horizontalDistance(),
                accepted.verticalDifference(),
                accepted.angleDegrees(),
                accepted.blockLight(),
                accepted.skyLight(),
                dimension
        );
    }
}
