/*
 * Starts one game with a testing config that logs every recorded event and every appearance engine
 * decision with a test prefix, then checks both. The first test records a series of gameplay
 * events and ends by leaving the world; the second rejoins and continues from that state, so the
 * order annotation is needed.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The second test rejoins the world that the first test left, so the tests must run in this order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventRecordingTest {
    /**
     * Turns the server side on and enables the debug flags that print "[event-engine-test]" and
     * "[appearance-engine-test]" lines.
     */
    private static final String TESTING_CONFIG = """
            {"schemaVersion": 2, "server": {"enabled": true, "debug": {"testingMode": true, "logRecordedEvents": true}}}
            """;

    @TempDir
    static Path gameDir;
    private static GameSession session;

    @BeforeAll
    static void start() {
        session = GameSession.start(gameDir, "herobrine_immersion/config.json", TESTING_CONFIG);
    }

    @Test
    @Order(1)
    void gameplayActionsRecordTheirEvents() {
        // The world_entered event is logged while the game starts, so it is in the start output
        // rather than in any run.
        String joined = session.startOutput();
        // A tick follows each change; three ticks run before the weather line, which is why the
        // weather event reports game_time_ticks 3.
        String out = session.run(
                "tick 1", "move 20.5 64 0.5", "tick 1",
                "weather rain", "tick 1",
                "time 13000", "tick 1",
                "sleep", "wake",
                "dimension minecraft:the_nether",
                "leave");

        assertTrue(joined.contains("[event-engine-test] type=world_entered"), joined);
        // Moving from x 0.5 to 20.5 gives a delta of exactly 20 blocks, printed with three
        // decimals.
        assertEquals("20.000", GameSession.latest(GameEventType.DISTANCE_TRAVELED).details().get("delta_blocks"));
        // Whole-map equality, so an extra or missing detail key also fails.
        assertEquals(Map.of("world", "Stand-in World", "dimension", "minecraft:overworld", "from_weather", "clear",
                "to_weather", "rain", "game_time_ticks", "3"), GameSession.latest(GameEventType.WEATHER_CHANGED).details());
        assertEquals("night", GameSession.latest(GameEventType.TIME_OF_DAY_CHANGED).details().get("to_phase"));
        assertEquals("minecraft:overworld", GameSession.latest(GameEventType.SLEEP_STARTED).details().get("dimension"));
        assertEquals("minecraft:overworld", GameSession.latest(GameEventType.SLEEP_FINISHED).details().get("dimension"));
        assertEquals("minecraft:the_nether", GameSession.latest(GameEventType.DIMENSION_CHANGED).details().get("to_dimension"));
        // The world is left after the switch to the Nether, so the exit event reports the Nether.
        assertEquals("minecraft:the_nether", GameSession.latest(GameEventType.WORLD_EXITED).details().get("dimension"));
        for (String type : List.of("distance_traveled", "weather_changed", "time_of_day_changed", "sleep_started",
                "sleep_finished", "dimension_changed", "world_exited")) {
            // The trailing space stops one type name from matching as the prefix of a longer one.
            assertTrue(out.contains("[event-engine-test] type=" + type + " "), type + " logged in\n" + out);
        }
    }

    @Test
    @Order(2)
    void appearanceEngineRejectsTheNetherAndAcceptsAQuietExperiencedPlayer() {
        // Rejoins after the first test's leave, then enters the Nether so the engine is evaluated
        // on a dimension_changed trigger.
        String nether = session.run("join", "dimension minecraft:overworld", "dimension minecraft:the_nether");
        assertTrue(nether.contains("[appearance-engine-test] eligible=false reason=invalid_dimension trigger=dimension_changed"), nether);

        // Walking 20 more blocks triggers an evaluation, which is still turned down by the
        // cooldown.
        String travelled = session.run("dimension minecraft:overworld", "tick 1", "move 40.5 64 0.5", "tick 1");
        assertTrue(travelled.contains("eligible=false reason=cooldown_active trigger=distance_traveled"), travelled);

        // Calls the event bus directly, as game code would: 20 × 60 = 1200 ticks of play, stamped
        // ten minutes ahead so the cooldown no longer blocks.
        String quietMinuteLater = session.during(() -> ModEventBus.playerEvents().updatePlayedTicks(
                session.game.serverPlayer().getUUID(), "Stand-in World", "minecraft:overworld",
                20L * 60L, Instant.now().plus(Duration.ofMinutes(10))));
        // 1200 ticks at 50 ms each give play_time_ms 60000; the trailing comma leaves the rest of
        // the facts map unchecked.
        assertTrue(quietMinuteLater.contains("[appearance-engine-test] eligible=true reason=eligible trigger=play_time_advanced"
                + " facts={dimension=minecraft:overworld,distance_blocks=20.000,play_time_ms=60000,"), quietMinuteLater);
    }
}
