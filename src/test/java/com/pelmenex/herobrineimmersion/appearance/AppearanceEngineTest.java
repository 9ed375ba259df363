/*
 * Runs the appearance engine against one trigger and history at a time, each built to fail just
 * one policy check while passing the ones before it. In this way it shows the check order:
 * enabled, event type, dimension, cooldown, play time, distance. The final eligible case shows the
 * facts the engine reports.
 */
package com.pelmenex.herobrineimmersion.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmenex.herobrineimmersion.event.EventSubject;
import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.RecordedGameEvent;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AppearanceEngineTest
{
    /**
     * A fixed clock, so time-based checks do not depend on when the test runs.
     */
    private static final Instant NOW = Instant.parse("2026-12-10T12:00:00Z");
    private static final EventSubject PLAYER = EventSubject.player(UUID.randomUUID());
    private final AppearanceEngine engine = new AppearanceEngine(AppearancePolicy.defaults());

    @Test
    void decisionsFollowThePolicyChecksInOrder()
    {
        // The dimension is in mixed case; the eligible facts below report it lower-cased.
        GameEvent weather = event(GameEventType.WEATHER_CHANGED, Duration.ofMinutes(6), Map.of("dimension", "Minecraft:Overworld"));
        // Of the two play-time events the later one counts: 1200 ticks give the 60000 ms in the
        // eligible facts, not 5000 ticks.
        List<GameEvent> experienced = List.of(
                event(GameEventType.PLAY_TIME_ADVANCED, Duration.ZERO, Map.of("total_ticks", "5000")),
                event(GameEventType.DISTANCE_TRAVELED, Duration.ZERO, Map.of("total_blocks", "40.0")),
                event(GameEventType.PLAY_TIME_ADVANCED, Duration.ZERO, Map.of("total_ticks", "1200")));

        // Every field after the enabled flag is null, so the disabled result is reached without
        // reading them.
        AppearanceEngine disabled = new AppearanceEngine(new AppearancePolicy(false, null, null, 0.0, null, null));
        assertEquals(AppearanceDecisionReason.DISABLED, disabled.evaluate(context(weather, experienced)).reason());
        assertEquals(AppearanceDecisionReason.EVENT_TYPE_NOT_ELIGIBLE, reason(
                event(GameEventType.WORLD_ENTERED, Duration.ofHours(1), Map.of("dimension", "minecraft:overworld")), experienced));
        // For a dimension change the dimension comes from to_dimension and is reported in the
        // facts even on rejection.
        AppearanceDecision nether = engine.evaluate(context(event(GameEventType.DIMENSION_CHANGED, Duration.ofHours(1),
                Map.of("from_dimension", "minecraft:overworld", "to_dimension", "minecraft:the_nether")), experienced));
        assertEquals(AppearanceDecisionReason.INVALID_DIMENSION, nether.reason());
        assertEquals("minecraft:the_nether", nether.facts().get("dimension"));
        // A trigger without a dimension detail reports the dimension as "unknown".
        assertEquals("unknown", engine.evaluate(context(event(GameEventType.WEATHER_CHANGED, Duration.ofHours(1), Map.of()),
                experienced)).facts().get("dimension"));
        // Four minutes since the previous event is inside the cooldown, while the six minutes of
        // the weather trigger are not.
        assertEquals(AppearanceDecisionReason.COOLDOWN_ACTIVE,
                reason(event(GameEventType.WEATHER_CHANGED, Duration.ofMinutes(4), Map.of("dimension", "minecraft:overworld")), experienced));
        // 1199 ticks is one tick short of the 1200 that pass.
        assertEquals(AppearanceDecisionReason.INSUFFICIENT_PLAY_TIME, reason(weather, List.of(
                event(GameEventType.DISTANCE_TRAVELED, Duration.ZERO, Map.of("total_blocks", "40.0")),
                event(GameEventType.PLAY_TIME_ADVANCED, Duration.ZERO, Map.of("total_ticks", "1199")))));
        // 15.9 blocks is too little, while 40 passes.
        assertEquals(AppearanceDecisionReason.INSUFFICIENT_DISTANCE, reason(weather, List.of(
                event(GameEventType.DISTANCE_TRAVELED, Duration.ZERO, Map.of("total_blocks", "15.9")),
                event(GameEventType.PLAY_TIME_ADVANCED, Duration.ZERO, Map.of("total_ticks", "1200")))));

        AppearanceDecision eligible = engine.evaluate(context(weather, experienced));
        assertEquals(AppearanceDecisionReason.ELIGIBLE, eligible.reason());
        // since_previous_ms is the trigger's six minutes, 6 × 60000 = 360000, and the distance is
        // printed with three decimals.
        assertEquals(Map.of("dimension", "minecraft:overworld", "distance_blocks", "40.000", "play_time_ms", "60000",
                "since_previous_ms", "360000"), eligible.facts());
    }

    private AppearanceDecisionReason reason(GameEvent trigger, List<GameEvent> history)
    {
        return engine.evaluate(context(trigger, history)).reason();
    }

    private static AppearanceContext context(GameEvent trigger, List<GameEvent> history)
    {
        return new AppearanceContext(trigger, history, NOW);
    }

    private static GameEvent event(GameEventType type, Duration sincePrevious, Map<String, String> details)
    {
        return RecordedGameEvent.create(type, PLAYER, NOW, sincePrevious, details);
    }
}
