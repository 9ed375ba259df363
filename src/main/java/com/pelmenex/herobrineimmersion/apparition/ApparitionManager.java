/*
 * Holds live apparition sessions keyed by session id. create builds a session in the CREATED state
 * with a random UUID and the current instant, stores it and returns it. find wraps the lookup in
 * an Optional that is empty for an unknown or ended id. end removes the session, and ending an
 * unknown id does nothing.
 */
package com.pelmenex.herobrineimmersion.apparition;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class ApparitionManager
{
    private final Map<UUID, ApparitionSession> sessions = new HashMap<>();

    public ApparitionSession create(UUID targetPlayerId, ApparitionType type, int lifetimeTicks)
    {
        ApparitionSession session = new ApparitionSession(UUID.randomUUID(), targetPlayerId, type, ApparitionState.CREATED, Instant.now(), lifetimeTicks);
        sessions.put(session.id(), session);
        return session;
    }

    public Optional<ApparitionSession> find(UUID id)
    {
        return Optional.ofNullable(sessions.get(id));
    }

    public void end(UUID id)
    {
        sessions.remove(id);
    }
}
