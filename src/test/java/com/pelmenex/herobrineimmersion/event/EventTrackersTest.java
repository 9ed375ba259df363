/*
 * Exercises the event layer, where per-player and per-world trackers turn raw observations into
 * GameEvents only when a threshold is crossed or a value changes after a first sighting. The
 * trackers record those events in a shared EventEngine, whose history is bounded and timed. A
 * tracker returns the emitted event as an Optional. Some events come back with no return value,
 * such as a dimension change, and those show only in the engine's history.
 */
package com.pelmenex.herobrineimmersion.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EventTrackersTest {
    /**
     * A fixed instant keeps every recorded time comparable.
     */
    private static final Instant NOW = Instant.parse("2026-12-10T12:00:00Z");
    private static final UUID PLAYER = UUID.randomUUID();
    private static final String WORLD = "world";
    private static final String OVERWORLD = "minecraft:overworld";

    @Test
    void playerEventsFireOnceTheirThresholdsAreCrossed() {
        EventEngine engine = new EventEngine();
        PlayerEventTracker tracker = new PlayerEventTracker(engine);
        // Opens the player's session before any position, tick or sleep update.
        tracker.enterWorld(PLAYER, WORLD, OVERWORLD, NOW);

        assertTrue(tracker.updatePosition(PLAYER, WORLD, OVERWORLD, 0.0, 64.0, 0.0, NOW).isEmpty(), "the first position is only a start");
        assertTrue(tracker.updatePosition(PLAYER, WORLD, OVERWORLD, 10.0, 64.0, 0.0, NOW).isEmpty());
        // This move adds 8 blocks to the earlier 10, so 18 blocks cross the distance threshold
        // that 10 did not, and the event reports that delta.
        GameEvent distance = tracker.updatePosition(PLAYER, WORLD, OVERWORLD, 10.0, 64.0, 8.0, NOW).orElseThrow();
        assertEquals("18.000", distance.details().get("delta_blocks"));
        // After an event the delta counter restarts, so 12 more blocks stay below the threshold.
        assertTrue(tracker.updatePosition(PLAYER, WORLD, OVERWORLD, 10.0, 64.0, 20.0, NOW).isEmpty(), "the counter starts again");

        // A jump to another dimension and a far position emits no travel event; a
        // DIMENSION_CHANGED event lands in the engine history instead.
        GameEvent changed = tracker.updatePosition(PLAYER, WORLD, "minecraft:the_nether", 500.0, 64.0, 500.0, NOW).orElse(null);
        assertEquals(null, changed, "a dimension change does not count as travel");
        assertEquals(GameEventType.DIMENSION_CHANGED, engine.eventHistory().latest().orElseThrow().type());
        // The running total is 10 + 8 + 12 + 30 = 60 blocks, which leaves out the jump across
        // dimensions.
        assertEquals("60.000", tracker.updatePosition(PLAYER, WORLD, "minecraft:the_nether", 500.0, 64.0, 530.0, NOW)
                .orElseThrow().details().get("total_blocks"));

        assertTrue(tracker.updatePlayedTicks(PLAYER, WORLD, OVERWORLD, 1199L, NOW).isEmpty());
        // A lower played-tick value is ignored rather than taken as a new baseline.
        assertTrue(tracker.updatePlayedTicks(PLAYER, WORLD, OVERWORLD, 600L, NOW).isEmpty(), "time never runs backwards");
        // Because 600 was not kept as a baseline, reaching 1200 gives a delta of 1200 from the
        // start, which crosses the threshold that 1199 did not.
        assertEquals("1200", tracker.updatePlayedTicks(PLAYER, WORLD, OVERWORLD, 1200L, NOW).orElseThrow().details().get("delta_ticks"));

        assertEquals(GameEventType.SLEEP_STARTED, tracker.updateSleeping(PLAYER, WORLD, OVERWORLD, true, NOW).orElseThrow().type());
        // Sleep events fire only on the transition, so a repeated true reports nothing.
        assertTrue(tracker.updateSleeping(PLAYER, WORLD, OVERWORLD, true, NOW).isEmpty());
        // The exit event carries the last dimension the player was seen in, and a second exit
        // finds no session and returns empty.
        assertEquals("minecraft:the_nether", tracker.exitWorld(PLAYER, NOW).orElseThrow().details().get("dimension"));
        assertEquals(Optional.empty(), tracker.exitWorld(PLAYER, NOW));
    }

    @Test
    void worldEventsFireOnChangesAfterTheFirstObservation() {
        WorldEventTracker tracker = new WorldEventTracker(new EventEngine());
        // The first weather seen only sets the baseline.
        assertTrue(tracker.updateWeather(WORLD, OVERWORLD, WeatherState.CLEAR, 1L, NOW).isEmpty());
        assertTrue(tracker.updateWeather(WORLD, OVERWORLD, WeatherState.CLEAR, 2L, NOW).isEmpty());
        assertEquals("thunder", tracker.updateWeather(WORLD, OVERWORLD, WeatherState.THUNDER, 3L, NOW).orElseThrow().details().get("to_weather"));

        assertTrue(tracker.updateTimeOfDay(WORLD, OVERWORLD, 11999L, 1L, NOW).isEmpty());
        // 11999 ticks was the first observation and is day; going back to 1000 stays in the same
        // phase, so there is no event, while 12000 enters dusk.
        assertTrue(tracker.updateTimeOfDay(WORLD, OVERWORLD, 1000L, 2L, NOW).isEmpty(), "still day");
        assertEquals("dusk", tracker.updateTimeOfDay(WORLD, OVERWORLD, 12000L, 3L, NOW).orElseThrow().details().get("to_phase"));
        // fromTicks also places values past a full day and below zero into a phase, as the last
        // two assertions show.
        assertEquals(TimeOfDayPhase.NIGHT, TimeOfDayPhase.fromTicks(13000L));
        assertEquals(TimeOfDayPhase.DAWN, TimeOfDayPhase.fromTicks(23000L));
        assertEquals(TimeOfDayPhase.DAWN, TimeOfDayPhase.fromTicks(24999L));
        assertEquals(TimeOfDayPhase.NIGHT, TimeOfDayPhase.fromTicks(-2000L));
    }

    @Test
    void historyKeepsTheNewestEventsAndTheTimeBetweenThem() {
        // The history holds two events, so the third record evicts the oldest.
        EventEngine engine = new EventEngine(new InMemoryEventHistory(2));
        EventSubject world = EventSubject.world(WORLD);
        engine.record(GameEventType.WEATHER_CHANGED, world, NOW, null);
        GameEvent later = engine.record(GameEventType.WEATHER_CHANGED, world, NOW.plusSeconds(30), null);
        // This event's timestamp is 20 seconds before the previous event's.
        GameEvent earlier = engine.record(GameEventType.TIME_OF_DAY_CHANGED, EventSubject.server(), NOW.plusSeconds(10), null);

        assertEquals(30_000L, later.timeSincePreviousEvent().toMillis());
        // The negative gap is clamped to zero.
        assertEquals(0L, earlier.timeSincePreviousEvent().toMillis(), "an out-of-order event never waits a negative time");
        assertEquals(2, engine.history().size());
        // Of the two events kept, only the later weather change belongs to the world subject: the
        // first was evicted, and the other is a server event.
        assertEquals(1, engine.historyFor(world).size());
    }
}
