/*
 * Starts a game with a natural appearance config holding an unknown field and out-of-range values,
 * then checks the start-up warnings and the clamped values in the status line. It then reloads an
 * unsupported version, which falls back to disabled simulation settings, and a valid file, after
 * which a debug mode override set before the reload is still in force.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalConfigTest {
    private static final String CONFIG = "herobrine_immersion.json";

    @TempDir
    Path gameDir;

    @Test
    void naturalConfigIsClampedReportedAndReloadedKeepingTheModeOverride() {
        // base_chance above max_chance, 99 appearances per hour, a zero cone and a 5-second
        // cooldown are each out of range, and mystery_field is not a known field.
        GameSession session = GameSession.start(gameDir, CONFIG, """
                {"config_version": 1, "natural_appearances_enabled": true, "natural_mode": "ACTIVE",
                 "base_chance": 0.5, "max_chance": 0.12, "maximum_appearances_per_hour": 99, "attention_cone_degrees": 0,
                 "minimum_cooldown_seconds": 5, "cooldown_min_minutes": 1, "mystery_field": 1}
                """);
        String start = session.startOutput();
        assertTrue(start.contains("hhi_config_warning field=mystery_field reason=unknown ignored=true"), start);
        // 0.5 is replaced with 0.10, which keeps base_chance under the configured max_chance of
        // 0.12.
        assertTrue(start.contains("hhi_config_warning field=base_chance invalid_value=0.5 fallback=0.10"), start);
        // The 5-second minimum falls back to 900 seconds, shown in the status as the lower end of
        // cooldown=900..1800s.
        assertTrue(start.contains("hhi_config_warning field=minimum_cooldown_seconds invalid_value=5 fallback=900.00"), start);
        assertTrue(start.contains("effective_mode=active"), start);
        String status = session.run("/debug_hhi config status");
        assertTrue(status.contains("version=1 enabled=true natural_mode=active configured_mode=active debug_override=none"
                + " effective_mode=active base_chance=0.1000 max_chance=0.1200 cooldown=900..1800s"), status);
        // 99 per hour is clamped to 24 and a cone of 0 degrees to 1.00.
        assertTrue(status.contains("max_per_hour=24 ") && status.contains("attention_cone=1.00 "), status);

        // Version 7 is not supported, so the reload falls back to disabled settings in simulation
        // mode.
        session.writeConfig(CONFIG, "{\"config_version\": 7, \"natural_appearances_enabled\": true}");
        String wrongVersion = session.run("/debug_hhi config reload");
        assertTrue(wrongVersion.contains("hhi_config_load_failed reason=unsupported_config_version version=7"
                + " fallback_enabled=false fallback_mode=simulation"), wrongVersion);
        assertTrue(wrongVersion.contains("version=7 enabled=false natural_mode=simulation configured_mode=off"), wrongVersion);

        session.writeConfig(CONFIG, "{\"config_version\": 1, \"maximum_appearances_per_hour\": 5}");
        // The mode override is set before the reload so the test can show that the reload keeps
        // it.
        String edited = session.run("/debug_hhi natural mode active", "/debug_hhi config reload");
        // The reload line prints the full path of the file under the game's config directory.
        assertTrue(edited.contains("hhi_config_reloaded path=" + gameDir.resolve("config").resolve(CONFIG)
                + " override_preserved=true"), edited);
        assertTrue(edited.contains("configured_mode=off debug_override=active effective_mode=active"), edited);
        assertTrue(edited.contains("max_per_hour=5 "), edited);
    }
}
