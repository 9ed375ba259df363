/*
 * Outcome of a spawn evaluation: a status, the candidate when accepted, and a reason string.
 */
package com.pelmenex.herobrineimmersion.spawn;

public record SpawnResult(SpawnResult.Status status, SpawnCandidate candidate, String reason) {
    public enum Status {
        ACCEPTED,
        REJECTED,
        COOLDOWN,
        DISABLED
    }

    public static SpawnResult rejected(String reason) {
        // Rejected results carry a null candidate, so callers must check the status before reading
        // it.
        return new SpawnResult(Status.REJECTED, null, reason);
    }

    public static SpawnResult accepted(SpawnCandidate candidate) {
        return new SpawnResult(Status.ACCEPTED, candidate, "accepted");
    }
}
