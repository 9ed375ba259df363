/*
 * Identifies which player, world or server an event concerns, using a type plus a trimmed,
 * non-blank id. Factories build the id from a player UUID's string form or a world key, or return
 * a shared server constant.
 */
package com.pelmenex.herobrineimmersion.event;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies the player, world, or server a gameplay event belongs to.
 */
public record EventSubject(EventSubjectType type, String id) {

    private static final EventSubject SERVER = new EventSubject(EventSubjectType.SERVER, "server");

    public EventSubject {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(id, "id");
        // Trimming first means " abc " and "abc" give equal subjects, and an all-whitespace id is
        // rejected.
        id = id.trim();
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Event subject id cannot be blank");
        }
    }

    public static EventSubject player(UUID playerId) {
        return new EventSubject(EventSubjectType.PLAYER, Objects.requireNonNull(playerId, "playerId").toString());
    }

    public static EventSubject world(String worldKey) {
        return new EventSubject(EventSubjectType.WORLD, worldKey);
    }

    public static EventSubject server() {
        return SERVER;
    }
}
