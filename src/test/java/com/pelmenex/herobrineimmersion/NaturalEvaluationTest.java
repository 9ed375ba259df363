/*
 * Puts natural appearances in simulation with zero grace times and zero chances, then checks that
 * a weather change, nightfall and enough walking each start an evaluation that finishes rejected.
 * Walking starts one only once the total passes the 32-block threshold.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalEvaluationTest {
    @TempDir
    Path gameDir;

    @Test
    void weatherNightAndDistanceEachStartAnEvaluation() {
        GameSession session = GameSession.start(gameDir, "herobrine_immersion.json", """
                {"config_version": 1, "natural_appearances_enabled": true, "natural_mode": "SIMULATION",
                 "minimum_session_time_seconds": 0, "world_join_grace_seconds": 0, "distance_evaluation_blocks": 32,
                 "base_chance": 0.0, "max_chance": 0.0}
                """);
        // A first tick before any change, so each later change is seen on its own tick.
        session.run("tick 1");

        assertEvaluated(session.run("weather rain", "tick 1"), "weather_changed");
        assertEvaluated(session.run("time 13000", "tick 1"), "time_of_day_changed");
        String walked = session.run("move 20.5 64 0.5", "tick 1");
        // The first move covers 20 blocks, under the 32-block threshold, so no evaluation starts.
        assertTrue(!walked.contains("natural_appearance_evaluation_started"), "20 of 32 blocks: " + walked);
        // The second move brings the walk to 40 blocks, past 32.
        assertEvaluated(session.run("move 40.5 64 0.5", "tick 1"), "distance_traveled");
    }

    private static void assertEvaluated(String out, String source) {
        // Captures the evaluation id so that the finished line is matched to the same evaluation.
        Matcher started = Pattern.compile("natural_appearance_evaluation_started source=" + source + " evaluation_id=(\\d+)")
                .matcher(out);
        assertTrue(started.find(), source + " evaluation in\n" + out);
        assertTrue(out.contains("natural_appearance_evaluation_finished evaluation_id=" + started.group(1) + " decision=rejected"),
                out);
    }
}
