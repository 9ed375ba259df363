/*
 * Runs the natural appearance debug commands on a fresh game per test: from the default off mode,
 * through a forced spawn in active mode, to the cooldown, a reset and the final counters. The
 * config is written and reloaded during the test, so its zero chances mean only the force_chance
 * override can produce a spawn.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmenex.herobrineimmersion.event.GameEventType;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void forcedNaturalAppearanceSpawnsAndStartsTheCooldownUntilReset() {
        GameSession session = GameSession.start(gameDir);
        // With default configs the natural mode is off, so evaluation stops there.
        assertTrue(session.run("/debug_hhi natural evaluate")
                .contains("HHI natural simulation: decision=rejected reason=mode_off would_spawn=false"));

        // Both chances are 0.0, so an unforced evaluation that passes every other check fails on
        // chance.
        session.writeConfig("herobrine_immersion.json", """
                {"config_version": 1, "minimum_session_time_seconds": 0, "world_join_grace_seconds": 0,
                 "evaluation_debounce_seconds": 5, "base_chance": 0.0, "max_chance": 0.0}
                """);
        // 101 ticks run one tick past the 5-second debounce at 20 ticks per second; looking south
        // then away keeps the spawned silhouette from being removed by gaze.
        String forced = session.run("/debug_hhi config reload", "/debug_hhi natural mode active", "tick 101", "look 0.5 65.62 100",
                "/debug_hhi natural evaluate force_chance", "look 0.5 65.62 -100");
        assertTrue(forced.contains("HHI natural mode=ACTIVE"), forced);
        assertTrue(forced.contains("decision=eligible reason=eligible debug_override=force_chance would_spawn=true"), forced);
        assertTrue(forced.contains("natural_appearance_cooldown_started"), forced);
        Map<String, String> spawned = GameSession.latest(GameEventType.APPEARANCE_SPAWNED).details();
        assertEquals("natural", spawned.get("source"));

        String whileActive = session.run("/debug_hhi natural evaluate");
        assertTrue(whileActive.contains("reason=appearance_already_active"), whileActive);
        // 55 ticks let the silhouette expire by duration, leaving only the cooldown in the way.
        session.run("tick 55");
        assertEquals("duration_expired", GameSession.latest(GameEventType.APPEARANCE_REMOVED).details().get("reason"));
        assertTrue(session.run("/debug_hhi natural evaluate").contains("reason=cooldown_active"));

        String reset = session.run("/debug_hhi natural reset", "/debug_hhi natural evaluate");
        assertTrue(reset.contains("HHI natural simulation state reset"), reset);
        assertFalse(reset.contains("reason=cooldown_active"), reset);
        // With the cooldown cleared, the zero chance is what now rejects.
        assertTrue(reset.contains("reason=chance_failed"), reset);

        String status = session.run("/debug_hhi natural status");
        // The written config sets no natural_mode, so the configured mode reads off while the
        // debug override keeps the effective mode active across the reload.
        assertTrue(status.contains("configured_mode=off debug_override=active effective_mode=active"), status);
        // Five evaluate commands ran in this test; the one positive outcome came from
        // force_chance, since both chances are 0.0.
        assertTrue(status.contains(" evaluations=5 eligible=2 policy_positive=0 forced_positive=1"), status);
        assertTrue(status.contains(" natural_spawned=1 "), status);
    }
}
