/*
 * Owns one PersistentWorldData instance and hands out that same object on every call.
 */
package com.pelmenex.herobrineimmersion.world;

public final class WorldStateManager {
    private final PersistentWorldData data = new PersistentWorldData();

    public PersistentWorldData data() {
        return data;
    }
}
