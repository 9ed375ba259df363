/*
 * Entry point for spawn attempts: it passes each context to the SpawnDirector given at
 * construction and returns that result unchanged.
 */
package com.pelmenex.herobrineimmersion.spawn;

public final class ApparitionSpawner {
    private final SpawnDirector spawnDirector;

    public ApparitionSpawner(SpawnDirector spawnDirector) {
        this.spawnDirector = spawnDirector;
    }

    public SpawnResult attempt(SpawnContext context) {
        return spawnDirector.evaluate(context);
    }
}
