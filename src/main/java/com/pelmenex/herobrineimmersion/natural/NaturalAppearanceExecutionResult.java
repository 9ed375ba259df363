/*
 * Outcome of one execution attempt. Skipped means nothing was tried, failed means an attempt ended
 * without a cooldown, and completed sets all three flags.
 */
package com.pelmenex.herobrineimmersion.natural;

public record NaturalAppearanceExecutionResult(
    boolean attempted,
    boolean completed,
    boolean cooldownStarted,
    NaturalAppearanceRejectionReason reason
) {
    /**
     * Reports ELIGIBLE as its reason even though nothing ran, so callers must check attempted
     * first.
     */
    public static NaturalAppearanceExecutionResult skipped() {
        return new NaturalAppearanceExecutionResult(
            false,
            false,
            false,
            NaturalAppearanceRejectionReason.ELIGIBLE
        );
    }

    public static NaturalAppearanceExecutionResult completedResult() {
        return new NaturalAppearanceExecutionResult(
            true,
            true,
            true,
            NaturalAppearanceRejectionReason.ELIGIBLE
        );
    }

    public static NaturalAppearanceExecutionResult failed(NaturalAppearanceRejectionReason reason) {
        return new NaturalAppearanceExecutionResult(true, false, false, reason);
    }
}
