/*
 * Outcome of a placement run: either an accepted placement with no cancellation reason, or a
 * cancellation reason with no placement. Both factories copy the attempts into an unmodifiable
 * list, so later changes to the caller's list do not show here.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.List;
import java.util.Optional;

public record PlacementResult(
        Optional<PlacementAccepted> accepted,
        List<PlacementAttempt> attempts,
        PlacementFailureReason cancellationReason
)
{
    public static PlacementResult accepted(PlacementAccepted accepted, List<PlacementAttempt> attempts)
    {
        return new PlacementResult(Optional.of(accepted), List.copyOf(attempts), null);
    }

    public static PlacementResult cancelled(List<PlacementAttempt> attempts, PlacementFailureReason reason)
    {
        return new PlacementResult(Optional.empty(), List.copyOf(attempts), reason);
    }

    public boolean spawned()
    {
        return accepted.isPresent();
    }

    /**
     * Falls back to NO_VALID_CANDIDATE when no reason is set, which for results built by the
     * factories means the accepted case.
     */
    public PlacementFailureReason reasonOrNoValidCandidate()
    {
        return cancellationReason == null ? PlacementFailureReason.NO_VALID_CANDIDATE : cancellationReason;
    }
}
