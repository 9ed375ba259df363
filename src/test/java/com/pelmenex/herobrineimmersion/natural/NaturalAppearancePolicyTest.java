/*
 * Exercises NaturalAppearancePolicy under default settings. An ordered chain of gates over a
 * player context and an appearance state yields the first rejection reason. A chance is built from
 * additive context modifiers and capped at the maximum. A roll and then a placement resolver
 * decide whether an appearance would spawn. The Context builder starts with every gate open, and
 * spawned and rolling are shared with NaturalAppearanceStateTest.
 */
package com.pelmenex.herobrineimmersion.natural;

import static com.pelmenex.herobrineimmersion.natural.NaturalAppearanceRejectionReason.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmenex.herobrineimmersion.event.TimeOfDayPhase;
import com.pelmenex.herobrineimmersion.event.WeatherState;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class NaturalAppearancePolicyTest {
    static final Instant NOW = Instant.parse("2026-12-10T12:00:00Z");
    /**
     * Three hours back, so the warmup, join grace and rolling-hour windows have all passed.
     */
    private static final Instant LONG_AGO = NOW.minus(Duration.ofHours(3));
    /**
     * Default settings are used throughout, so every threshold derived below is a default one.
     */
    private final NaturalAppearancePolicy policy = new NaturalAppearancePolicy(NaturalAppearanceSettings.defaults());

    @Test
    void contextGatesCloseInOrder() {
        // Every gate starts closed. Each iteration asserts the expected first closed gate and then
        // opens only that gate, which proves the order in which gates are checked.
        Context context = new Context();
        context.worldValid = false;
        context.playerValid = false;
        context.dimension = "minecraft:the_nether";
        context.dead = true;
        context.spectator = true;
        context.sleeping = true;
        context.active = true;
        context.ready = false;
        // These timestamps sit inside their windows: no time elapsed for warmup, 60 s since join,
        // 100 s since respawn, 60 s since the dimension change and 10 s since sleep ended.
        context.sessionStarted = NOW;
        context.joined = NOW.minusSeconds(60);
        context.respawned = NOW.minusSeconds(100);
        context.dimensionChanged = NOW.minusSeconds(60);
        context.sleepFinished = NOW.minusSeconds(10);
        // The opening values bound each window. Warmup ends within 10 minutes, join grace within
        // 90 s, respawn grace within 120 s and sleep grace within 20 s. A null dimension change
        // leaves its gate open.
        List<Runnable> openings = List.of(
                () -> context.worldValid = true, () -> context.playerValid = true,
                () -> context.dimension = "minecraft:overworld", () -> context.dead = false,
                () -> context.spectator = false, () -> context.sleeping = false, () -> context.active = false,
                () -> context.ready = true, () -> context.sessionStarted = NOW.minus(Duration.ofMinutes(10)),
                () -> context.joined = NOW.minusSeconds(90), () -> context.respawned = NOW.minusSeconds(120),
                () -> context.dimensionChanged = null, () -> context.sleepFinished = NOW.minusSeconds(20));
        List<NaturalAppearanceRejectionReason> expected = List.of(INVALID_WORLD, INVALID_PLAYER, INVALID_DIMENSION,
                PLAYER_DEAD, PLAYER_SPECTATOR, PLAYER_SLEEPING, APPEARANCE_ALREADY_ACTIVE, WORLD_NOT_READY,
                SESSION_WARMUP, WORLD_JOIN_GRACE_PERIOD, RESPAWN_GRACE_PERIOD, DIMENSION_CHANGE_GRACE_PERIOD,
                SLEEP_FINISH_GRACE_PERIOD);

        NaturalAppearanceState state = new NaturalAppearanceState();
        for (int gate = 0; gate < expected.size(); gate++) {
            assertEquals(expected.get(gate), policy.firstClosedGate(context.build(), state));
            openings.get(gate).run();
        }
        // Once all thirteen gates are open, the context is eligible.
        assertEquals(ELIGIBLE, policy.firstClosedGate(context.build(), state));
    }

    @Test
    void stateGatesCloseInOrderAndForcedChanceKeepsThem() {
        NaturalAppearanceContext now = new Context().build();
        NaturalAppearanceState capped = new NaturalAppearanceState();
        // Four appearances from three hours ago count toward the session but fall outside the
        // rolling hour.
        for (int appearance = 0; appearance < 4; appearance++) {
            capped.startCooldown(spawned(Duration.ofMinutes(20)), LONG_AGO.plus(Duration.ofMinutes(appearance)));
        }
        // A fifth appearance started a minute ago with a 20-minute cooldown, which is still
        // running.
        capped.startCooldown(spawned(Duration.ofMinutes(20)), NOW.minusSeconds(60));
        assertEquals(COOLDOWN_ACTIVE, policy.firstClosedGate(now, capped));
        // A forced chance skips the roll but still applies the state gates.
        NaturalAppearanceDecision forced = policy.evaluateWithForcedChance(now, capped, random -> NaturalPlacementResult.valid("0,64,0"), new Random());
        assertEquals(COOLDOWN_ACTIVE, forced.reason());
        // At +30 minutes the cooldown, which ended at +19, is over, and the five session
        // appearances hit the session cap.
        assertEquals(MAX_APPEARANCES_PER_SESSION, policy.firstClosedGate(at(NOW.plus(Duration.ofMinutes(30))), capped));

        NaturalAppearanceState busy = new NaturalAppearanceState();
        // Zero-length cooldowns add appearances to the hour without leaving a cooldown running.
        busy.startCooldown(spawned(Duration.ZERO), NOW.minusSeconds(120));
        busy.startCooldown(spawned(Duration.ZERO), NOW.minusSeconds(60));
        busy.startPlacementRetryBackoff(Duration.ofSeconds(60), NOW.minusSeconds(10));
        busy.recordEvaluation(NaturalAppearanceSource.PERIODIC, NaturalAppearanceDecision.chanceFailed(0.1, 0.5), NOW.minusSeconds(10), false);
        // Two appearances in the last hour close the hourly gate, which is checked before the
        // still-running backoff and debounce.
        assertEquals(MAX_APPEARANCES_PER_HOUR, policy.firstClosedGate(now, busy));
        // At +59 minutes the appearance from 120 s before NOW is 61 minutes old, which leaves one
        // in the hour, and backoff and debounce are over, so the hourly limit is two.
        assertEquals(ELIGIBLE, policy.firstClosedGate(at(NOW.plus(Duration.ofMinutes(59))), busy));

        NaturalAppearanceState retrying = new NaturalAppearanceState();
        // The backoff runs until +20 s, and the last evaluation was at -5 s.
        retrying.startPlacementRetryBackoff(Duration.ofSeconds(30), NOW.minusSeconds(10));
        retrying.recordEvaluation(NaturalAppearanceSource.PERIODIC, NaturalAppearanceDecision.chanceFailed(0.1, 0.5), NOW.minusSeconds(5), false);
        assertEquals(PLACEMENT_RETRY_BACKOFF, policy.firstClosedGate(now, retrying));
        // At +22 s the backoff is over, but only 27 s have passed since the evaluation, which is
        // still inside the debounce; at +25 s, 30 s have passed and the gate opens.
        assertEquals(EVALUATION_DEBOUNCE, policy.firstClosedGate(at(NOW.plusSeconds(22)), retrying));
        assertEquals(ELIGIBLE, policy.firstClosedGate(at(NOW.plusSeconds(25)), retrying));
    }

    @Test
    void chanceModifiersAddUpToTheCap() {
        Context context = new Context();
        // A daytime, clear-weather context at distance 0 gets only the base chance.
        assertEquals(0.005, policy.finalChance(context.build()), 1e-9);

        context.phase = TimeOfDayPhase.NIGHT;
        context.weather = WeatherState.RAIN;
        // Night and rain together add 0.0075.
        assertEquals(0.0125, policy.finalChance(context.build()), 1e-9);

        context.weather = WeatherState.THUNDER;
        context.returnedToOverworld = NOW.minus(Duration.ofMinutes(5));
        context.sleepFinished = NOW.minusSeconds(10);
        // Thunder and a return to the overworld 5 minutes ago give 0.0225; the sleep that ended 10
        // s ago is still in its grace period and adds nothing.
        assertEquals(0.0225, policy.finalChance(context.build()), 1e-9, "sleep modifier waits for the grace period");

        context.sleepFinished = NOW.minusSeconds(30);
        // With sleep 30 s back, its modifier counts and the sum reaches 0.025.
        assertEquals(0.025, policy.finalChance(context.build()), 1e-9);
        context.distance = 600.0;
        assertEquals(0.025, policy.finalChance(context.build()), 1e-9, "capped at max_chance");

        context.returnedToOverworld = NOW.minus(Duration.ofMinutes(6));
        context.sleepFinished = NOW.minus(Duration.ofMinutes(4));
        // At 6 minutes and 4 minutes both windows have closed, leaving night, thunder and the
        // 600-block distance at 0.0200.
        assertEquals(0.0200, policy.finalChance(context.build()), 1e-9, "modifier windows close");

        // A forced chance above 1 is clamped to 1.0.
        NaturalAppearancePolicy forced = new NaturalAppearancePolicy(NaturalAppearanceSettings.defaults().withForcedChance(1.5));
        assertEquals(1.0, forced.finalChance(new Context().build()));
    }

    @Test
    void rollThenPlacementDecideTheOutcome() {
        NaturalAppearanceContext context = new Context().build();
        NaturalAppearancePolicy certain = new NaturalAppearancePolicy(NaturalAppearanceSettings.defaults().withForcedChance(0.5));

        // The resolver throws, so reaching placement after a failed roll would fail the test.
        NaturalAppearanceDecision failedRoll = certain.evaluate(context, new NaturalAppearanceState(), random -> {
            throw new AssertionError("no placement after a failed roll");
        }, rolling(0.5));
        // A roll equal to the chance fails, so the roll must be strictly below the chance.
        assertEquals(CHANCE_FAILED, failedRoll.reason());

        // A roll of 0.49 passes, so placement is tried and its failure is reported.
        NaturalAppearanceDecision noPlacement = certain.evaluate(context, new NaturalAppearanceState(),
                random -> NaturalPlacementResult.invalid(), rolling(0.49));
        assertEquals(NO_VALID_PLACEMENT, noPlacement.reason());
        assertTrue(noPlacement.placementAttempted() && !noPlacement.wouldSpawn());

        NaturalAppearanceDecision eligible = certain.evaluate(context, new NaturalAppearanceState(),
                random -> NaturalPlacementResult.valid("1.00,64.00,20.00"), rolling(0.49));
        assertTrue(eligible.wouldSpawn());
        assertEquals("1.00,64.00,20.00", eligible.placementPosition());
        // Under default settings the cooldown is drawn between 15 and 30 minutes, inclusive.
        assertTrue(eligible.cooldownDuration().compareTo(Duration.ofMinutes(15)) >= 0
                && eligible.cooldownDuration().compareTo(Duration.ofMinutes(30)) <= 0, eligible.cooldownDuration().toString());
    }

    /**
     * An eligible decision with the given cooldown, used to feed startCooldown here and in the
     * state tests.
     */
    static NaturalAppearanceDecision spawned(Duration cooldown) {
        return NaturalAppearanceDecision.eligible(0.1, 0.01, "0.00,64.00,20.00", cooldown);
    }

    /**
     * A Random whose nextDouble always returns the given value, so rolls are deterministic; its
     * other methods behave as in Random.
     */
    static Random rolling(double roll) {
        return new Random() {
            @Override
            public double nextDouble() {
                return roll;
            }
        };
    }

    /**
     * A fully open context evaluated at another instant; its other timestamps stay relative to
     * NOW.
     */
    private static NaturalAppearanceContext at(Instant now) {
        Context context = new Context();
        context.now = now;
        return context.build();
    }

    /** A context with every gate open, in the overworld by day. */
    static final class Context {
        Instant now = NOW;
        boolean worldValid = true;
        boolean playerValid = true;
        String dimension = "minecraft:overworld";
        boolean dead;
        boolean spectator;
        boolean sleeping;
        boolean active;
        boolean ready = true;
        Instant sessionStarted = LONG_AGO;
        Instant joined = LONG_AGO;
        /**
         * Null instants mean the event has not happened, which leaves the matching gate open and
         * its modifier unapplied.
         */
        Instant respawned;
        Instant dimensionChanged;
        Instant returnedToOverworld;
        Instant sleepFinished;
        WeatherState weather = WeatherState.CLEAR;
        TimeOfDayPhase phase = TimeOfDayPhase.DAY;
        /**
         * A distance of 0 adds no distance modifier, as the baseline chance shows.
         */
        double distance;

        /**
         * Arguments follow the order of the context's constructor.
         */
        NaturalAppearanceContext build() {
            return new NaturalAppearanceContext(now, worldValid, playerValid, dimension, dead, spectator, sleeping, active,
                    ready, sessionStarted, joined, respawned, dimensionChanged, returnedToOverworld, sleepFinished,
                    weather, phase, distance);
        }
    }
}
