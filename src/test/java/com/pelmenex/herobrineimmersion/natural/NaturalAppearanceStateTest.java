/*
 * Checks that NaturalAppearanceState keeps separate clocks for the cooldown, the rolling hour, the
 * session count and the metrics. Also checks how NaturalAppearanceDirector turns policy decisions
 * into state changes according to the mode. Finally, checks that NaturalAppearanceExecution starts
 * the cooldown only once an active appearance is accepted. A SIMULATION decision starts its
 * cooldown at evaluation, while an ACTIVE one waits for execution, which runs once per evaluation
 * id.
 */
package com.pelmenex.herobrineimmersion.natural;

import static com.pelmenex.herobrineimmersion.natural.NaturalAppearancePolicyTest.NOW;
import static com.pelmenex.herobrineimmersion.natural.NaturalAppearancePolicyTest.rolling;
import static com.pelmenex.herobrineimmersion.natural.NaturalAppearancePolicyTest.spawned;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class NaturalAppearanceStateTest {
    /**
     * A resolver that always finds a position, so outcomes depend only on mode and state.
     */
    private static final NaturalPlacementResolver PLACED = random -> NaturalPlacementResult.valid("1.00,64.00,20.00");

    @Test
    void cooldownHourlyWindowAndSessionCountKeepTheirOwnClocks() {
        NaturalAppearanceState state = new NaturalAppearanceState(NaturalAppearanceMode.ACTIVE);
        // The cooldowns run from NOW to +20 minutes and from +30 to +50 minutes.
        state.startCooldown(spawned(Duration.ofMinutes(20)), NOW);
        state.startCooldown(spawned(Duration.ofMinutes(20)), NOW.plus(Duration.ofMinutes(30)));

        Instant later = NOW.plus(Duration.ofMinutes(50));
        assertTrue(state.cooldownActive(NOW.plus(Duration.ofMinutes(49))));
        // At +49 one minute of the second cooldown remains, and at +50 it has ended, so the end is
        // exclusive.
        assertEquals(Duration.ofMinutes(1), state.cooldownRemaining(NOW.plus(Duration.ofMinutes(49))));
        assertFalse(state.cooldownActive(later));
        // At +60 the first appearance is exactly an hour old and still counted; at +61 it has left
        // the window.
        assertEquals(2, state.appearancesInRollingHour(NOW.plus(Duration.ofMinutes(60))));
        assertEquals(1, state.appearancesInRollingHour(NOW.plus(Duration.ofMinutes(61))));
        assertEquals(2, state.appearanceOccurrences());
        // The two appearances were 30 minutes apart, which is 1800 seconds.
        assertEquals(1800L, state.metrics().maximumIntervalSeconds());

        state.setMode(NaturalAppearanceMode.OFF);
        // A debug reset clears the counts and the cooldown but keeps the mode set just before it.
        state.resetDebugState();
        assertEquals(0, state.appearanceOccurrences());
        assertEquals(Optional.empty(), state.cooldownUntil());
        assertEquals(Optional.of(NaturalAppearanceMode.OFF), state.debugOverride(), "a debug reset keeps the mode override");

        // A session reset drops the override, so the mode reads as the ACTIVE given to the
        // constructor, and it clears the metrics.
        state.resetSession();
        assertEquals(NaturalAppearanceMode.ACTIVE, state.mode(), "leaving the world clears the override");
        assertEquals(0, state.metrics().appearanceOccurrences());
    }

    @Test
    void directorRecordsEachDecisionAndStartsCooldownOrBackoffByMode() {
        // A forced chance of 1.0 with a roll of 0.0 makes every roll succeed.
        NaturalAppearancePolicy policy = new NaturalAppearancePolicy(NaturalAppearanceSettings.defaults().withForcedChance(1.0));
        NaturalAppearanceContext context = new NaturalAppearancePolicyTest.Context().build();

        NaturalAppearanceState off = new NaturalAppearanceState(NaturalAppearanceMode.OFF);
        assertEquals(NaturalAppearanceRejectionReason.MODE_OFF,
                new NaturalAppearanceDirector(policy, off, rolling(0.0)).evaluate(NaturalAppearanceSource.PERIODIC, context, PLACED).reason());
        // Even a MODE_OFF rejection is counted as an evaluation.
        assertEquals(1, off.metrics().evaluations());

        NaturalAppearanceState simulation = new NaturalAppearanceState(NaturalAppearanceMode.SIMULATION);
        assertTrue(new NaturalAppearanceDirector(policy, simulation, rolling(0.0)).evaluate(NaturalAppearanceSource.PERIODIC, context, PLACED).wouldSpawn());
        assertTrue(simulation.cooldownActive(NOW), "a simulated appearance starts the cooldown");
        assertEquals(1, simulation.metrics().appearancesSimulated());

        NaturalAppearanceState active = new NaturalAppearanceState(NaturalAppearanceMode.ACTIVE);
        NaturalAppearanceDirector director = new NaturalAppearanceDirector(policy, active, rolling(0.0));
        assertTrue(director.evaluate(NaturalAppearanceSource.PERIODIC, context, PLACED).wouldSpawn());
        // In ACTIVE mode a spawning decision neither starts the cooldown nor marks a request
        // pending; execution starts the cooldown later.
        assertFalse(active.cooldownActive(NOW), "an active appearance waits for its execution");
        assertFalse(active.appearanceRequestPending());

        NaturalAppearanceState unplaced = new NaturalAppearanceState(NaturalAppearanceMode.ACTIVE);
        new NaturalAppearanceDirector(policy, unplaced, rolling(0.0))
                .evaluate(NaturalAppearanceSource.PERIODIC, context, random -> NaturalPlacementResult.invalid());
        // A failed placement starts a 60-second retry backoff.
        assertEquals(Duration.ofSeconds(60), unplaced.placementRetryBackoffRemaining(NOW));

        NaturalAppearanceState pending = new NaturalAppearanceState(NaturalAppearanceMode.ACTIVE);
        // An outstanding request blocks even a forced manual evaluation.
        pending.beginAppearanceRequest();
        assertEquals(NaturalAppearanceRejectionReason.APPEARANCE_ALREADY_PENDING,
                new NaturalAppearanceDirector(policy, pending, rolling(0.0)).evaluateWithForcedChance(NaturalAppearanceSource.MANUAL_COMMAND, context, PLACED).reason());
    }

    @Test
    void executionStartsTheCooldownOnlyWhenTheAppearanceIsAccepted() {
        NaturalAppearanceDecision decision = spawned(Duration.ofMinutes(20));

        NaturalAppearanceState simulation = new NaturalAppearanceState(NaturalAppearanceMode.SIMULATION);
        // In SIMULATION mode nothing is executed, even when the request would be accepted.
        assertFalse(NaturalAppearanceExecution.execute(1L, decision, simulation, NOW, () -> true).attempted());

        NaturalAppearanceState active = new NaturalAppearanceState(NaturalAppearanceMode.ACTIVE);
        // The supplier returns false, so the appearance request is refused and no cooldown starts.
        NaturalAppearanceExecutionResult refused = NaturalAppearanceExecution.execute(1L, decision, active, NOW, () -> false);
        assertEquals(NaturalAppearanceRejectionReason.APPEARANCE_REQUEST_REJECTED, refused.reason());
        assertFalse(active.cooldownActive(NOW));

        // Evaluation 2 is accepted and starts the decision's 20-minute cooldown.
        assertTrue(NaturalAppearanceExecution.execute(2L, decision, active, NOW, () -> true).cooldownStarted());
        assertTrue(active.cooldownActive(NOW));
        // Executing the same evaluation id a second time fails.
        assertEquals(NaturalAppearanceRejectionReason.EXECUTION_FAILED,
                NaturalAppearanceExecution.execute(2L, decision, active, NOW, () -> true).reason(), "an evaluation runs once");
    }
}
