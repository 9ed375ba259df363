/*
 * Weights for day, night and dark or cave conditions, plus a rain or fog bonus.
 */
package com.pelmenex.herobrineimmersion.config;

public record EnvironmentWeights(
        double dayWeight,
        double nightWeight,
        double darkOrCaveWeight,
        double rainOrFogBonus
) {
    /**
     * Negative weights are raised to 0, so -0.2 becomes 0.0. There is no upper bound, and the
     * weights are not normalized to any sum.
     */
    public EnvironmentWeights {
        dayWeight = nonNegative(dayWeight);
        nightWeight = nonNegative(nightWeight);
        darkOrCaveWeight = nonNegative(darkOrCaveWeight);
        rainOrFogBonus = nonNegative(rainOrFogBonus);
    }

    public static EnvironmentWeights defaults() {
        return new EnvironmentWeights(0.15, 0.60, 0.25, 0.10);
    }

    private static double nonNegative(double value) {
        return Math.max(0.0, value);
    }
}
