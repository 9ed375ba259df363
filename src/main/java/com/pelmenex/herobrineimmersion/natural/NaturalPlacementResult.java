/*
 * Outcome of one placement attempt: a validity flag plus optional position text. The invalid
 * factory always carries a null position.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.util.Optional;

public record NaturalPlacementResult(boolean valid, String position) {
    public static NaturalPlacementResult valid(String position) {
        return new NaturalPlacementResult(true, position);
    }

    public static NaturalPlacementResult invalid() {
        return new NaturalPlacementResult(false, null);
    }

    public Optional<String> positionText() {
        return Optional.ofNullable(position);
    }
}
