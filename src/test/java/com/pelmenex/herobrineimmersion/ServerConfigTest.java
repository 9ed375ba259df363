/*
 * Checks three cases of loading the server config file: an old schema is replaced on disk with
 * defaults, a current schema is normalized and written back, and a malformed file yields defaults
 * in memory while its text is left as written.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.pelmenex.herobrineimmersion.config.ConfigManager;
import com.pelmenex.herobrineimmersion.config.HerobrineConfig;
import com.pelmenex.herobrineimmersion.config.ServerConfig;
import com.pelmenex.herobrineimmersion.config.SpawnConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigTest {
    private static final String CONFIG = "herobrine_immersion/config.json";
    /**
     * Reads the file back into the config records so the disk content can be compared with the
     * loaded values.
     */
    private static final Gson GSON = new Gson();

    @TempDir
    Path gameDir;

    @Test
    void oldSchemaIsReplacedCurrentSchemaIsNormalizedAndMalformedFileFallsBackToDefaults() {
        GameSession session = GameSession.start(gameDir, CONFIG,
                "{\"schemaVersion\": 1, \"server\": {\"enabled\": false}}");
        assertTrue(session.startOutput().contains("Loaded config from"), session.startOutput());
        assertEquals(HerobrineConfig.defaults(), read(session));

        ServerConfig defaults = ServerConfig.defaults();
        // The spawn values are out of range and the visibility, debug and client sections are
        // missing.
        session.writeConfig(CONFIG, """
                {"schemaVersion": 2, "server": {"enabled": false, "spawn": {"enabled": true,
                 "sessionWindowMinutes": 5, "maximumAppearancesPerSession": 0, "exceptionalThirdAppearanceChance": 3.0}}}
                """);
        HerobrineConfig normalized = ConfigManager.reload();

        // The normalized config is written back, so the file equals what reload returned.
        assertEquals(normalized, read(session));
        ServerConfig server = normalized.server();
        assertEquals(false, server.enabled());
        assertEquals(defaults.visibility(), server.visibility());
        assertEquals(defaults.debug(), server.debug());
        assertEquals(HerobrineConfig.defaults().client(), normalized.client());
        SpawnConfig spawn = server.spawn();
        // The window of 5 becomes 30, the maximum of 0 becomes 1 and the chance of 3.0 is capped
        // at 1.0.
        assertEquals(30, spawn.sessionWindowMinutes());
        assertEquals(1, spawn.maximumAppearancesPerSession());
        assertEquals(1.0, spawn.exceptionalThirdAppearanceChance());
        assertEquals(defaults.spawn().normalCooldown(), spawn.normalCooldown());

        String malformed = "{\"schemaVersion\": 2, \"server\": {\"enabled\": tru";
        session.writeConfig(CONFIG, malformed);
        assertEquals(HerobrineConfig.defaults(), ConfigManager.reload());
        // The malformed text stays on disk unchanged even though defaults are in use.
        assertEquals(malformed, session.readConfig(CONFIG));
    }

    private static HerobrineConfig read(GameSession session) {
        return GSON.fromJson(session.readConfig(CONFIG), HerobrineConfig.class);
    }
}
