/*
 * Immutable outcome of a controller call. Unchanged results have no event type or appearance id,
 * empty text fields and zero ticks; ignored results carry only the id, reason and remaining ticks.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

import java.util.Optional;
import java.util.UUID;

/** Result of a reaction operation; unchanged results carry only the current state id as reason. */
public record AppearanceReactionResult(boolean changed, AppearanceReactionEventType eventType, UUID appearanceId,
        String type, String renderSpace, String source, String trigger, String reason, int elapsedTicks,
        int remainingTicks)
{
    public static AppearanceReactionResult unchanged(AppearanceReactionState state)
    {
        return new AppearanceReactionResult(false, null, null, "", "", "", "", state.id(), 0, 0);
    }

    public static AppearanceReactionResult ignored(UUID appearanceId, String reason, int remainingTicks)
    {
        return new AppearanceReactionResult(true, AppearanceReactionEventType.IGNORED, appearanceId, "", "", "", "",
                reason, 0, remainingTicks);
    }

    public boolean removalRequested()
    {
        // The controller returns EXECUTED from tick once per reaction, so this is true at most
        // once for it.
        return changed && eventType == AppearanceReactionEventType.EXECUTED;
    }

    public Optional<UUID> appearanceIdOrEmpty()
    {
        // Wraps the id because unchanged results carry null there.
        return Optional.ofNullable(appearanceId);
    }
}
