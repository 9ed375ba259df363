/*
 * Starts a game with no config files and checks the start-up log order: bootstrap, then the
 * version line, then the client-ready line, with the texture load directly after the version line.
 * It also checks that both default config files were written and that natural appearances start
 * disabled.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.pelmenex.herobrineimmersion.config.HerobrineConfig;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceConfigManager;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void bothEntryPointsRunInOrderAndWriteDefaultConfigs() {
        GameSession session = GameSession.start(gameDir);
        List<String> lines = session.startOutput().lines().toList();

        int bootstrap = indexOf(lines, "Bootstrapping Herobrine Horror Immersion on COMMON");
        int version = indexOf(lines, "Herobrine Horror Immersion 1.0.0 started for Minecraft 26.2");
        int client = indexOf(lines, "Client systems ready");
        // indexOf gives -1 for a missing line, so the bootstrap >= 0 check together with the
        // ordering also proves all three lines are present.
        assertTrue(bootstrap >= 0 && bootstrap < version && version < client, session.startOutput());
        // The line right after the version line must already be client work, the texture load.
        assertTrue(lines.get(version + 1).contains("herobrine_texture_loaded"),
                "the common start-up log ends with the version line: " + session.startOutput());

        HerobrineConfig server = new Gson().fromJson(session.readConfig("herobrine_immersion/config.json"), HerobrineConfig.class);
        assertEquals(HerobrineConfig.defaults(), server);
        // Reloading the natural config file written at start gives the default settings.
        assertEquals(NaturalAppearanceSettings.defaults(),
                NaturalAppearanceConfigManager.reload(gameDir.resolve("config/herobrine_immersion.json")));
        assertTrue(session.run("/debug_hhi natural status").contains("HHI natural status enabled=false"));
    }

    /**
     * Returns the index of the first line containing the text, or -1 when none does.
     */
    private static int indexOf(List<String> lines, String text) {
        for (int index = 0; index < lines.size(); index++) {
            if (lines.get(index).contains(text)) {
                return index;
            }
        }
        return -1;
    }
}
