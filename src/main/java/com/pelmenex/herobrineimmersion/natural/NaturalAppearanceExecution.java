/*
 * Turns a spawning decision into a real appearance request and starts the cooldown only when that
 * request is accepted. Nothing happens unless the mode is ACTIVE and the decision would spawn. The
 * state guards each evaluation id with beginExecution and finishExecution around the request.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.time.Instant;
import java.util.Objects;

public final class NaturalAppearanceExecution {
    private NaturalAppearanceExecution() {
    }

    @FunctionalInterface
    public interface AppearanceRequest {
        boolean request();
    }

    public static NaturalAppearanceExecutionResult execute(
        long evaluationId,
        NaturalAppearanceDecision decision,
        NaturalAppearanceState state,
        Instant now,
        AppearanceRequest request
    ) {
        Objects.requireNonNull(decision, "decision");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(now, "now");
        Objects.requireNonNull(request, "request");

        // SIMULATION and OFF both end here, as does any decision without wouldSpawn. The result
        // then reports that nothing was attempted.
        if (state.mode() != NaturalAppearanceMode.ACTIVE || !decision.wouldSpawn()) {
            return NaturalAppearanceExecutionResult.skipped();
        }
        // A refused beginExecution returns before the request runs and without calling
        // finishExecution, since this call holds nothing to release.
        if (!state.beginExecution(evaluationId)) {
            return NaturalAppearanceExecutionResult.failed(NaturalAppearanceRejectionReason.EXECUTION_FAILED);
        }

        boolean accepted = false;
        try {
            accepted = request.request();
            if (!accepted) {
                return NaturalAppearanceExecutionResult.failed(NaturalAppearanceRejectionReason.APPEARANCE_REQUEST_REJECTED);
            }
            state.startCooldown(decision, now);
            return NaturalAppearanceExecutionResult.completedResult();
        } finally {
            state.finishExecution(evaluationId);
        }
    }
}
