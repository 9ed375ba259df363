/*
 * Immutable snapshot of one apparition. withState copies every other field, so a state change
 * yields a new record while the id and start time stay the same.
 */
package com.pelmenex.herobrineimmersion.apparition;

import java.time.Instant;
import java.util.UUID;

public record ApparitionSession(UUID id, UUID targetPlayerId, ApparitionType type, ApparitionState state, Instant startedAt, int lifetimeTicks)
{
    public ApparitionSession withState(ApparitionState nextState)
    {
        return new ApparitionSession(id, targetPlayerId, type, nextState, startedAt, lifetimeTicks);
    }
}
