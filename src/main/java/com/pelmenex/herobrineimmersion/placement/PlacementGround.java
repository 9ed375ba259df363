/*
 * Result of a ground search: whether ground was found, whether it is stable, the feet level, and a
 * failure reason set by the unstable and missing factories.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Optional;

public record PlacementGround(
        boolean found,
        boolean stable,
        double feetY,
        PlacementFailureReason failureReason
)
{
    public static PlacementGround stable(double feetY)
    {
        return new PlacementGround(true, true, feetY, null);
    }

    public static PlacementGround unstable(double feetY)
    {
        return new PlacementGround(true, false, feetY, PlacementFailureReason.UNSTABLE_GROUND);
    }

    public static PlacementGround missing()
    {
        // Missing ground carries NaN as its feet level; the engine checks found before it reads
        // this value.
        return new PlacementGround(false, false, Double.NaN, PlacementFailureReason.NO_GROUND);
    }

    public Optional<PlacementFailureReason> rejectionReason()
    {
        return Optional.ofNullable(failureReason);
    }
}
