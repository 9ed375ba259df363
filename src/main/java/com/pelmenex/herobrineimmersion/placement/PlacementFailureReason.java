/*
 * Lists each reason a placement run can be cancelled or a candidate rejected.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Locale;

public enum PlacementFailureReason
{
    INVALID_DIMENSION,
    INVALID_WORLD,
    INVALID_PLAYER,
    CHUNK_NOT_LOADED,
    OUT_OF_RANGE,
    OUTSIDE_VIEW_ARC,
    HEIGHT_DIFFERENCE_TOO_LARGE,
    NO_GROUND,
    UNSTABLE_GROUND,
    INSUFFICIENT_SPACE,
    SOLID_BLOCK_COLLISION,
    IN_WATER,
    IN_LAVA,
    BLOCKED_LINE_OF_SIGHT,
    COMPLETELY_HIDDEN_BY_VEGETATION,
    NO_VALID_CANDIDATE;

    /**
     * Returns the constant name lower-cased with the root locale, so INVALID_WORLD gives
     * invalid_world whatever the system locale is.
     */
    public String id()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
