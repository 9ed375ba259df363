/*
 * Gates each natural-appearance evaluation before handing it to the policy. An OFF mode rejects at
 * once, and a request already in progress is rejected as pending. Otherwise the state is marked
 * busy, the policy decides with a normal or a forced chance roll, the outcome is recorded, and the
 * busy mark is cleared in a finally block. One Random feeds both the policy and the backoff
 * length. A NO_VALID_PLACEMENT outcome also starts a placement retry backoff on the state.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.util.Objects;
import java.util.Random;

public final class NaturalAppearanceDirector {
    private final NaturalAppearancePolicy policy;
    private final NaturalAppearanceState state;
    private final Random random;

    public NaturalAppearanceDirector(
        NaturalAppearancePolicy policy,
        NaturalAppearanceState state,
        Random random
    ) {
        this.policy = Objects.requireNonNull(policy, "policy");
        this.state = Objects.requireNonNull(state, "state");
        this.random = Objects.requireNonNull(random, "random");
    }

    public NaturalAppearanceDecision evaluate(
        NaturalAppearanceSource source,
        NaturalAppearanceContext context,
        NaturalPlacementResolver placementResolver
    ) {
        // Checked before beginAppearanceRequest, so an OFF mode never takes the pending slot. The
        // last argument is false here, while recordEvaluation passes whether the mode is
        // SIMULATION.
        if (state.mode() == NaturalAppearanceMode.OFF) {
            NaturalAppearanceDecision decision =
                NaturalAppearanceDecision.rejected(NaturalAppearanceRejectionReason.MODE_OFF);
            state.recordEvaluation(source, decision, context.now(), false);
            return decision;
        }

        // These early rejections skip finishAppearanceRequest because this call never opened a
        // request.
        if (!state.beginAppearanceRequest()) {
            NaturalAppearanceDecision decision =
                NaturalAppearanceDecision.rejected(NaturalAppearanceRejectionReason.APPEARANCE_ALREADY_PENDING);
            state.recordEvaluation(source, decision, context.now(), false);
            return decision;
        }

        // The finally block pairs the successful beginAppearanceRequest with
        // finishAppearanceRequest even when the policy throws, so a failure does not leave later
        // calls rejected as pending.
        try {
            NaturalAppearanceDecision decision = policy.evaluate(context, state, placementResolver, random);
            recordEvaluation(source, decision, context);
            return decision;
        } finally {
            state.finishAppearanceRequest();
        }
    }

    /**
     * Uses the same gating and bookkeeping as evaluate. Only the policy call differs: it asks for
     * an evaluation with the chance roll forced.
     */
    public NaturalAppearanceDecision evaluateWithForcedChance(
        NaturalAppearanceSource source,
        NaturalAppearanceContext context,
        NaturalPlacementResolver placementResolver
    ) {
        if (state.mode() == NaturalAppearanceMode.OFF) {
            NaturalAppearanceDecision decision =
                NaturalAppearanceDecision.rejected(NaturalAppearanceRejectionReason.MODE_OFF);
            state.recordEvaluation(source, decision, context.now(), false);
            return decision;
        }

        if (!state.beginAppearanceRequest()) {
            NaturalAppearanceDecision decision =
                NaturalAppearanceDecision.rejected(NaturalAppearanceRejectionReason.APPEARANCE_ALREADY_PENDING);
            state.recordEvaluation(source, decision, context.now(), false);
            return decision;
        }

        try {
            NaturalAppearanceDecision decision =
                policy.evaluateWithForcedChance(context, state, placementResolver, random);
            recordEvaluation(source, decision, context);
            return decision;
        } finally {
            state.finishAppearanceRequest();
        }
    }

    /**
     * Records the decision first. Then, only for NO_VALID_PLACEMENT, it starts a backoff that
     * begins at context.now() and lasts a length the policy draws from the shared Random.
     */
    private void recordEvaluation(
        NaturalAppearanceSource source,
        NaturalAppearanceDecision decision,
        NaturalAppearanceContext context
    ) {
        state.recordEvaluation(source, decision, context.now(), state.mode() == NaturalAppearanceMode.SIMULATION);
        if (decision.reason() == NaturalAppearanceRejectionReason.NO_VALID_PLACEMENT) {
            state.startPlacementRetryBackoff(policy.placementRetryBackoffDuration(random), context.now());
        }
    }

    public NaturalAppearancePolicy policy() {
        return policy;
    }

    public NaturalAppearanceState state() {
        return state;
    }
}
