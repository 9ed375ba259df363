/*
 * Records one candidate's outcome. Through the two factories exactly one of rejectionReason and
 * accepted is set, and the accessors expose them as Optionals. The accepted factory takes the
 * candidate from the accepted placement, so the two always match.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Optional;

public record PlacementAttempt(
        PlacementCandidate candidate,
        PlacementFailureReason rejectionReason,
        PlacementAccepted accepted
)
{
    public static PlacementAttempt rejected(PlacementCandidate candidate, PlacementFailureReason reason)
    {
        return new PlacementAttempt(candidate, reason, null);
    }

    public static PlacementAttempt accepted(PlacementAccepted accepted)
    {
        return new PlacementAttempt(accepted.candidate(), null, accepted);
    }

    /**
     * True only when an accepted placement is held; a record built directly with both fields null
     * reports false.
     */
    public boolean acceptedCandidate()
    {
        return accepted != null;
    }

    public Optional<PlacementFailureReason> rejection()
    {
        return Optional.ofNullable(rejectionReason);
    }

    public Optional<PlacementAccepted> acceptedPlacement()
    {
        return Optional.ofNullable(accepted);
    }
}
