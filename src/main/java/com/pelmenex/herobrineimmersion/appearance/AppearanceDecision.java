/*
 * Result of one appearance check: pass or fail, the reason, the triggering event's id and type id,
 * and string facts explaining the outcome. The constructor requires a non-null reason and non-null
 * ids, and it copies facts into an unmodifiable map, with null treated as empty. Both factories
 * read the id and type().id() from the event, and eligible always pairs a pass with the ELIGIBLE
 * reason.
 */
package com.pelmenex.herobrineimmersion.appearance;

import com.pelmenex.herobrineimmersion.event.GameEvent;

import java.util.Map;
import java.util.Objects;

public record AppearanceDecision(boolean eligible, AppearanceDecisionReason reason, String triggeringEventId, String triggeringEventType, Map<String, String> facts)
{
    public AppearanceDecision
    {
        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(triggeringEventId, "triggeringEventId");
        Objects.requireNonNull(triggeringEventType, "triggeringEventType");
        facts = Map.copyOf(facts == null ? Map.of() : facts);
    }

    public static AppearanceDecision eligible(GameEvent event, Map<String, String> facts)
    {
        return new AppearanceDecision(true, AppearanceDecisionReason.ELIGIBLE, event.id(), event.type().id(), facts);
    }

    public static AppearanceDecision rejected(GameEvent event, AppearanceDecisionReason reason, Map<String, String> facts)
    {
        return new AppearanceDecision(false, reason, event.id(), event.type().id(), facts);
    }
}
