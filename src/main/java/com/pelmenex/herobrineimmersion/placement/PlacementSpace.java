/*
 * Result of a space check: a null reason means the model fits, and any non-null reason is the
 * rejection the engine records.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Optional;

public record PlacementSpace(PlacementFailureReason failureReason)
{
    public static PlacementSpace clear()
    {
        return new PlacementSpace(null);
    }

    public static PlacementSpace rejected(PlacementFailureReason reason)
    {
        return new PlacementSpace(reason);
    }

    public boolean clearForModel()
    {
        return failureReason == null;
    }

    public Optional<PlacementFailureReason> rejectionReason()
    {
        return Optional.ofNullable(failureReason);
    }
}
