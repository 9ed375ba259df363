/*
 * In-memory map from player UUID to fear state.
 */
package com.pelmenex.herobrineimmersion.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PersistentWorldData {
    private final Map<UUID, PlayerFearState> playerStates = new HashMap<>();

    public PlayerFearState stateFor(UUID playerId) {
        // The first lookup creates and stores a zero state. Because records are immutable, an
        // updated state must be written back with put.
        return playerStates.computeIfAbsent(playerId, id -> new PlayerFearState(id, 0, 0L));
    }

    public void put(PlayerFearState state) {
        playerStates.put(state.playerId(), state);
    }
}
