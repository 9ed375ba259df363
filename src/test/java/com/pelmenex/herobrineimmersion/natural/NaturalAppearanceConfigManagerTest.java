/*
 * Loads the natural-appearance JSON config through the static NaturalAppearanceConfigManager. The
 * manager repairs inconsistent pairs and bad single values field by field. When the document as a
 * whole can't be used, it falls back to defaults and flags the load as failed. That flag and the
 * active version are static and reflect only the latest reload.
 */
package com.pelmenex.herobrineimmersion.natural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalAppearanceConfigManagerTest {
    @TempDir
    Path configDir;

    @Test
    void pairedLimitsAndLegacyMinutesAreReconciled() throws IOException {
        // Each pair is given with its minimum above its maximum, and one count is a string instead
        // of a number.
        NaturalAppearanceSettings settings = load("""
                {"cooldown_min_minutes": 40, "cooldown_max_minutes": 20, "session_warmup_minutes": 2,
                 "placement_retry_backoff_min_seconds": 100, "placement_retry_backoff_max_seconds": 50,
                 "periodic_evaluation_seconds": 40, "evaluation_debounce_seconds": 300,
                 "placement_min_distance": 30, "placement_max_distance": 20, "appearance_duration_ms": 100,
                 "max_chance": 0.001, "maximum_appearances_per_session": "many"}
                """);
        // Repaired fields do not count as a failed load.
        assertFalse(NaturalAppearanceConfigManager.lastLoadFailed());
        assertEquals(Duration.ofMinutes(40), settings.cooldownMinimum());
        // A maximum below its minimum is raised to the minimum, so 20 becomes 40.
        assertEquals(Duration.ofMinutes(40), settings.cooldownMaximum());
        assertEquals(Duration.ofMinutes(2), settings.sessionWarmup());
        assertEquals(Duration.ofSeconds(100), settings.placementRetryBackoffMaximum());
        // The spacing comes out at the 40-second periodic interval, although the debounce asks for
        // 300.
        assertEquals(Duration.ofSeconds(40), settings.minimumEvaluationSpacing());
        assertEquals(30.0, settings.placementMaxDistance());
        // 100 ms is raised to 250 ms.
        assertEquals(Duration.ofMillis(250), settings.appearanceDuration());
        // A max chance below the base chance is raised to equal it.
        assertEquals(settings.baseChance(), settings.maxChance());
        // The non-numeric value falls back to 4.
        assertEquals(4, settings.maximumAppearancesPerSession());
    }

    @Test
    void unreadableFilesFallBackToDefaults() throws IOException {
        // A top-level array, truncated JSON and a config version of 0 each cause the whole file to
        // be rejected.
        for (String broken : new String[] {"[1, 2]", "{\"base_chance\": ", "{\"config_version\": 0}"}) {
            assertEquals(NaturalAppearanceSettings.defaults(), load(broken), broken);
            assertTrue(NaturalAppearanceConfigManager.lastLoadFailed(), broken);
        }
        // After a failed load the active version reads 0.
        assertEquals(0, NaturalAppearanceConfigManager.activeConfigVersion());
    }

    private NaturalAppearanceSettings load(String json) throws IOException {
        // Each call overwrites the same file in the temporary directory, so every load sees only
        // the given text.
        Path path = configDir.resolve("herobrine_immersion.json");
        Files.writeString(path, json);
        return NaturalAppearanceConfigManager.reload(path);
    }
}
