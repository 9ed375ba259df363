/*
 * Bundles the event being judged with the event history and the instant of evaluation. A null
 * event or instant is rejected. A null history becomes empty, and any other history is copied into
 * an unmodifiable list, so later changes to the caller's list are not seen.
 */
package com.pelmenex.herobrineimmersion.appearance;

import com.pelmenex.herobrineimmersion.event.GameEvent;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

public record AppearanceContext(GameEvent triggeringEvent, List<GameEvent> history, Instant evaluatedAt)
{
    public AppearanceContext
    {
        Objects.requireNonNull(triggeringEvent, "triggeringEvent");
        history = List.copyOf(history == null ? List.of() : history);
        Objects.requireNonNull(evaluatedAt, "evaluatedAt");
    }

    public static AppearanceContext now(GameEvent triggeringEvent, List<GameEvent> history)
    {
        return new AppearanceContext(triggeringEvent, history, Instant.now());
    }
}
