/*
 * Keeps one process-wide active config, loaded from config.json in the mod's folder under the
 * Fabric config directory. reload parses the file with Gson, passes the result through
 * ConfigMigrator and then ConfigNormalizer, writes the normalized result back and applies its
 * debug flag to logging. A missing file is instead created from the current active value. An I/O
 * or JSON error makes defaults active without writing the file. active only reads the field, so it
 * returns defaults until initialize or reload has run.
 */
package com.pelmenex.herobrineimmersion.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelmenex.herobrineimmersion.core.ModConstants;
import com.pelmenex.herobrineimmersion.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as defaults so active() works before initialize; the missing-file branch of reload
     * saves whatever this holds at that moment, not necessarily defaults.
     */
    private static HerobrineConfig activeConfig = HerobrineConfig.defaults();

    private ConfigManager() {
    }

    public static void initialize() {
        reload();
    }

    public static HerobrineConfig reload() {
        Path configPath = configPath();
        try {
            Files.createDirectories(configPath.getParent());

            if (Files.notExists(configPath)) {
                save(activeConfig, configPath);
                applyLoggingSettings(activeConfig);
                Log.info("Created default config at {}", configPath);
                logConfigSummary();
                return activeConfig;
            }

            // Gson yields null for an empty file; the migrator turns that null into defaults.
            HerobrineConfig loaded = GSON.fromJson(Files.readString(configPath), HerobrineConfig.class);
            activeConfig = ConfigNormalizer.normalize(ConfigMigrator.migrate(loaded));
            // Writing back puts any values the normalizer replaced into the file, and stamps the
            // current schema version.
            save(activeConfig, configPath);
            applyLoggingSettings(activeConfig);
            Log.info("Loaded config from {}", configPath);
            logConfigSummary();
        } catch (IOException | JsonParseException exception) {
            Log.error("Could not initialize config", exception);
            activeConfig = HerobrineConfig.defaults();
            applyLoggingSettings(activeConfig);
        }
        return activeConfig;
    }

    public static HerobrineConfig active() {
        return activeConfig;
    }

    private static void save(HerobrineConfig config, Path path) throws IOException {
        Files.writeString(path, GSON.toJson(config));
    }

    private static void applyLoggingSettings(HerobrineConfig config) {
        Log.setDebugEnabled(config.server().debug().enabled());
    }

    private static void logConfigSummary() {
        // The summary is gated by the freshly applied config's own verbose flag.
        if (!activeConfig.server().debug().verboseConfigLogging()) {
            return;
        }

        SpawnConfig spawn = activeConfig.server().spawn();
        CooldownWindow normal = spawn.normalCooldown();
        CooldownWindow testing = spawn.testingCooldown();
        Log.debug(
                "Config summary: enabled={}, testingMode={}, normalCooldown={}..{} min, testingCooldown={}..{} min",
                activeConfig.server().enabled(),
                activeConfig.server().debug().testingMode(),
                normal.minimumMinutes(),
                normal.maximumMinutes(),
                testing.minimumMinutes(),
                testing.maximumMinutes()
        );
    }

    private static Path configPath() {
        return FabricLoader.getInstance()
                .getConfigDir()
                .resolve(ModConstants.CONFIG_DIRECTORY)
                .resolve("config.json");
    }
}
