/*
 * Immutable outcome of one natural-appearance evaluation, built through static factories that set
 * which fields mean anything for each outcome. Rejections made before any roll carry NaN chance
 * and roll. Chance failures keep the rolled numbers. Only the placement-stage factories set
 * placementAttempted, and only eligible sets wouldSpawn and a placement position. Every rejection
 * carries a null position and a zero cooldown.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.time.Duration;
import java.util.Optional;

public record NaturalAppearanceDecision(
    NaturalAppearanceDecisionType decision,
    NaturalAppearanceRejectionReason reason,
    double chance,
    double roll,
    boolean chanceForced,
    boolean placementAttempted,
    boolean wouldSpawn,
    String placementPosition,
    Duration cooldownDuration
) {
    /**
     * For rejections decided before any chance roll. Chance and roll are NaN, and every comparison
     * against NaN is false, so readers must not treat these as real probabilities.
     */
    public static NaturalAppearanceDecision rejected(NaturalAppearanceRejectionReason reason) {
        return new NaturalAppearanceDecision(
            NaturalAppearanceDecisionType.REJECTED,
            reason,
            Double.NaN,
            Double.NaN,
            false,
            false,
            false,
            null,
            Duration.ZERO
        );
    }

    /**
     * Keeps the chance and the roll that failed against it, but marks no placement attempt.
     */
    public static NaturalAppearanceDecision chanceFailed(double chance, double roll) {
        return new NaturalAppearanceDecision(
            NaturalAppearanceDecisionType.REJECTED,
            NaturalAppearanceRejectionReason.CHANCE_FAILED,
            chance,
            roll,
            false,
            false,
            false,
            null,
            Duration.ZERO
        );
    }

    /**
     * Defaults chanceForced to false. placementAttempted is set here while wouldSpawn stays false,
     * which is what metrics use to count a failed placement.
     */
    public static NaturalAppearanceDecision noValidPlacement(double chance, double roll) {
        return noValidPlacement(chance, roll, false);
    }

    public static NaturalAppearanceDecision noValidPlacement(double chance, double roll, boolean chanceForced) {
        return new NaturalAppearanceDecision(
            NaturalAppearanceDecisionType.REJECTED,
            NaturalAppearanceRejectionReason.NO_VALID_PLACEMENT,
            chance,
            roll,
            chanceForced,
            true,
            false,
            null,
            Duration.ZERO
        );
    }

    public static NaturalAppearanceDecision eligible(
        double chance,
        double roll,
        String placementPosition,
        Duration cooldownDuration
    ) {
        return eligible(chance, roll, false, placementPosition, cooldownDuration);
    }

    /**
     * The only factory that sets wouldSpawn and a placement position. The cooldown duration
     * travels with the decision so execution can start the cooldown from it later.
     */
    public static NaturalAppearanceDecision eligible(
        double chance,
        double roll,
        boolean chanceForced,
        String placementPosition,
        Duration cooldownDuration
    ) {
        return new NaturalAppearanceDecision(
            NaturalAppearanceDecisionType.ELIGIBLE,
            NaturalAppearanceRejectionReason.ELIGIBLE,
            chance,
            roll,
            chanceForced,
            true,
            true,
            placementPosition,
            cooldownDuration
        );
    }

    /**
     * Empty for every rejection factory, because they all pass a null position.
     */
    public Optional<String> placementPositionText() {
        return Optional.ofNullable(placementPosition);
    }
}
