/*
 * Contract for one spawn check: an id, and an optional candidate for a given context.
 */
package com.pelmenex.herobrineimmersion.spawn;

import java.util.Optional;

public interface SpawnRule {
    String id();

    Optional<SpawnCandidate> evaluate(SpawnContext context);
}
