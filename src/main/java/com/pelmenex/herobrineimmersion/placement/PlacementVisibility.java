/*
 * Flags for which parts of the model the player can see at a position. These decide whether the
 * spot passes and, if not, which reason to report.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.Optional;

public record PlacementVisibility(
        boolean headVisible,
        boolean torsoVisible,
        boolean lowerBodyVisible,
        boolean completelyHiddenByVegetation
)
{
    public boolean hasRequiredVisibility()
    {
        // A visible head or torso is enough; lowerBodyVisible plays no part in this check.
        return headVisible || torsoVisible;
    }

    public Optional<PlacementFailureReason> rejectionReason()
    {
        if (hasRequiredVisibility())
            return Optional.empty();
        // Vegetation is reported only when neither head nor torso is visible and the
        // hidden-by-vegetation flag is set; otherwise the reason is a blocked line of sight.
        if (completelyHiddenByVegetation)
            return Optional.of(PlacementFailureReason.COMPLETELY_HIDDEN_BY_VEGETATION);
        return Optional.of(PlacementFailureReason.BLOCKED_LINE_OF_SIGHT);
    }
}
