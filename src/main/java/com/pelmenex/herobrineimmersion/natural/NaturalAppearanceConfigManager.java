/*
 * Loads the natural-appearance settings from a JSON file in the Fabric config directory and keeps
 * the latest result in static state for the rest of the program. A reload records the path and
 * lets load do one of three things: write a defaults file, reject the file, or build settings
 * field by field. The reload then publishes the settings, the reported config version and a
 * failure flag together. Each field reader clamps or replaces a bad value with a logged warning
 * instead of failing, and cross-field checks raise a maximum up to its minimum. Parse, version and
 * I/O failures fall back to the built-in defaults and set the failure flag.
 */
package com.pelmenex.herobrineimmersion.natural;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pelmenex.herobrineimmersion.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All state is static, so every caller in the process sees the same active settings. The private
 * constructor keeps the class from being instantiated.
 */
public final class NaturalAppearanceConfigManager {
    /**
     * Resolved against the Fabric config directory by configPath. The same name is used both to
     * read the file and to create it.
     */
    public static final String FILE_NAME = "herobrine_immersion.json";
    /**
     * A file is read only when its config_version equals this value. Any other number makes load
     * return defaults with the failure flag set. Freshly created files are stamped with this
     * value.
     */
    public static final int CONFIG_VERSION = 1;

    /**
     * Pretty printing keeps the generated defaults file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keys outside this set only produce a warning and are otherwise ignored. The set holds the
     * legacy minutes-based keys and appearance_duration_ms next to the current names, so older
     * files raise no unknown-field warnings. A new setting that is read in settingsFrom also has
     * to be listed here, or every file using it logs it as unknown.
     */
    private static final Set<String> KNOWN_FIELDS = Set.of(
            "config_version",
            "natural_appearances_enabled",
            "natural_mode",
            "minimum_session_time_seconds",
            "minimum_cooldown_seconds",
            "maximum_cooldown_seconds",
            "placement_retry_backoff_min_seconds",
            "placement_retry_backoff_max_seconds",
            "maximum_appearances_per_hour",
            "maximum_appearances_per_session",
            "world_appearance_duration_ms",
            "base_chance",
            "max_chance",
            "cooldown_min_minutes",
            "cooldown_max_minutes",
            "session_warmup_minutes",
            "world_join_grace_seconds",
            "respawn_grace_seconds",
            "dimension_change_grace_seconds",
            "sleep_finish_grace_seconds",
            "sleep_modifier_window_seconds",
            "overworld_return_modifier_window_seconds",
            "periodic_evaluation_seconds",
            "evaluation_debounce_seconds",
            "distance_evaluation_blocks",
            "distance_modifier_threshold_blocks",
            "night_modifier",
            "rain_modifier",
            "thunder_modifier",
            "overworld_return_modifier",
            "sleep_finish_modifier",
            "distance_modifier",
            "appearance_duration_ms",
            "placement_min_distance",
            "placement_max_distance",
            "placement_min_angle",
            "placement_max_angle",
            "placement_max_vertical_difference",
            "placement_max_candidates",
            "attention_cone_degrees",
            "gaze_confirmation_ticks",
            "gaze_loss_confirmation_ticks",
            "gaze_reaction_delay_ticks"
    );

    /**
     * Starts as the built-in defaults so activeSettings returns usable values even before
     * initialize is called.
     */
    private static NaturalAppearanceSettings activeSettings = NaturalAppearanceSettings.defaults();
    /**
     * Null until the first reload; activePath falls back to configPath until then.
     */
    private static Path activePath;
    /**
     * The version found in the file. It can differ from CONFIG_VERSION when the file was rejected
     * for an unsupported version.
     */
    private static int activeConfigVersion = CONFIG_VERSION;
    /**
     * True when the last load fell back to defaults because of invalid JSON, an unsupported
     * version or an I/O error. False when the file was newly created or read successfully.
     */
    private static boolean lastLoadFailed;

    private NaturalAppearanceConfigManager() {
    }

    /**
     * Same as reload with the default config path, so a first call creates the file when none
     * exists.
     */
    public static synchronized NaturalAppearanceSettings initialize() {
        return reload();
    }

    public static synchronized NaturalAppearanceSettings reload() {
        return reload(configPath());
    }

    /**
     * The path is stored before loading, so activePath reports it even when the load fails. All
     * three result fields are replaced inside this synchronized method, so concurrent reloads
     * cannot interleave their writes.
     */
    public static synchronized NaturalAppearanceSettings reload(Path path) {
        activePath = path;
        LoadedConfig loaded = load(path);
        activeSettings = loaded.settings();
        activeConfigVersion = loaded.configVersion();
        lastLoadFailed = loaded.loadFailed();
        return activeSettings;
    }

    public static NaturalAppearanceSettings activeSettings() {
        return activeSettings;
    }

    /**
     * Before any reload this is computed fresh from the Fabric config directory.
     */
    public static Path activePath() {
        return activePath == null ? configPath() : activePath;
    }

    public static int activeConfigVersion() {
        return activeConfigVersion;
    }

    public static boolean lastLoadFailed() {
        return lastLoadFailed;
    }

    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * A missing file is created from defaults and reported as success. A non-object document, a
     * wrong version, malformed JSON or an I/O error each yield defaults with the failure flag.
     * Otherwise the parsed settings are returned. The defaults are built once here and serve both
     * as the whole-file fallback and as the per-field defaults.
     */
    private static LoadedConfig load(Path path) {
        NaturalAppearanceSettings defaults = NaturalAppearanceSettings.defaults();
        try {
            // Creates the config directory first so the write below does not fail for a missing
            // parent.
            Files.createDirectories(path.getParent());
            if (Files.notExists(path)) {
                // The returned settings are the in-memory defaults, not a re-read of the file just
                // written.
                Files.writeString(path, GSON.toJson(toJson(defaults, CONFIG_VERSION)));
                Log.info("hhi_config_created path={} version={}", path, CONFIG_VERSION);
                return new LoadedConfig(defaults, CONFIG_VERSION, false);
            }

            JsonElement parsed = JsonParser.parseString(Files.readString(path));
            // A document that parses to something other than an object, such as an array or a bare
            // number, is treated as invalid JSON.
            if (!parsed.isJsonObject()) {
                Log.error("hhi_config_load_failed reason=invalid_json fallback_enabled=false fallback_mode=simulation path={}", path);
                return new LoadedConfig(defaults, CONFIG_VERSION, true);
            }

            JsonObject json = parsed.getAsJsonObject();
            // Runs before the version check, so unknown keys are reported even for a file that is
            // then rejected.
            warnUnknownFields(json);
            // A missing or non-primitive config_version counts as the current version.
            int version = readConfigVersion(json);
            if (version != CONFIG_VERSION) {
                Log.error("hhi_config_load_failed reason=unsupported_config_version version={} fallback_enabled=false fallback_mode=simulation path={}", version, path);
                // Reports the version found in the file, e.g. 2, rather than CONFIG_VERSION, so
                // activeConfigVersion shows what was rejected.
                return new LoadedConfig(defaults, version, true);
            }

            NaturalAppearanceSettings settings = settingsFrom(json, defaults);
            Log.info(
                    "hhi_config_loaded path={} version={} enabled={} natural_mode={} effective_mode={}",
                    path,
                    version,
                    settings.naturalAppearancesEnabled(),
                    settings.mode().name().toLowerCase(Locale.ROOT),
                    settings.configuredMode().name().toLowerCase(Locale.ROOT)
            );
            return new LoadedConfig(settings, version, false);
        } catch (JsonParseException | IllegalStateException exception) {
            Log.error("hhi_config_load_failed reason=invalid_json fallback_enabled=false fallback_mode=simulation path={} error={}", path, exception.getMessage());
            return new LoadedConfig(defaults, CONFIG_VERSION, true);
        } catch (IOException exception) {
            Log.error("hhi_config_load_failed reason=io_error fallback_enabled=false fallback_mode=simulation path={} error={}", path, exception.getMessage());
            return new LoadedConfig(defaults, CONFIG_VERSION, true);
        }
    }

    /**
     * Reads each field with its own range and fallback, then enforces the ordering rules before
     * the constructor call. Maximum chance, cooldown, retry backoff and placement distance are
     * each raised to their minimum, and the debounce is capped at the periodic interval, each with
     * a warning. Example: base_chance 0.05 with max_chance 0.02 ends with max_chance 0.05.
     */
    private static NaturalAppearanceSettings settingsFrom(JsonObject json, NaturalAppearanceSettings defaults) {
        boolean enabled = readBoolean(json, "natural_appearances_enabled", defaults.naturalAppearancesEnabled());
        NaturalAppearanceMode mode = readMode(json, defaults.mode());
        // Unlike most reads, a value below 0.0 here reverts to the default rather than to the
        // minimum. For example, -0.01 gives the default, while 0.3 is clamped to 0.1.
        double baseChance = readDouble(json, "base_chance", defaults.baseChance(), 0.0D, 0.1D, true);
        double maxChance = readDouble(json, "max_chance", defaults.maxChance(), 0.0D, 0.15D, false);
        if (maxChance < baseChance) {
            // The warning shows the raw max_chance and the raised value to four decimals, e.g.
            // fallback=0.0500.
            warn("max_chance", stringValue(json.get("max_chance")), formatChance(baseChance));
            maxChance = baseChance;
        }

        // Allowed range is 30 to 14400 seconds (four hours). The legacy cooldown_min_minutes key
        // is read only when the seconds key is absent. A value below 30 reverts to the default
        // instead of 30.
        double cooldownMinSeconds = readSeconds(json, "minimum_cooldown_seconds", "cooldown_min_minutes",
                defaults.cooldownMinimum(), 30.0D, 4.0D * 60.0D * 60.0D, true);
        // Capped at 21600 seconds (six hours); a value below 30 is clamped to 30 rather than
        // replaced by the default.
        double cooldownMaxSeconds = readSeconds(json, "maximum_cooldown_seconds", "cooldown_max_minutes",
                defaults.cooldownMaximum(), 30.0D, 6.0D * 60.0D * 60.0D, false);
        if (cooldownMaxSeconds < cooldownMinSeconds) {
            // The raw value logged comes from the seconds key, so when only the minutes alias was
            // given the warning shows missing.
            warn("maximum_cooldown_seconds", stringValue(json.get("maximum_cooldown_seconds")), formatDouble(cooldownMinSeconds));
            cooldownMaxSeconds = cooldownMinSeconds;
        }

        // Defaults pass through toSeconds, so a default with a fractional second is truncated when
        // it serves as the fallback.
        double placementRetryBackoffMinSeconds = readDouble(json, "placement_retry_backoff_min_seconds",
                defaults.placementRetryBackoffMinimum().toSeconds(), 10.0D, 3600.0D, false);
        double placementRetryBackoffMaxSeconds = readDouble(json, "placement_retry_backoff_max_seconds",
                defaults.placementRetryBackoffMaximum().toSeconds(), 10.0D, 3600.0D, false);
        if (placementRetryBackoffMaxSeconds < placementRetryBackoffMinSeconds) {
            warn("placement_retry_backoff_max_seconds", stringValue(json.get("placement_retry_backoff_max_seconds")), formatDouble(placementRetryBackoffMinSeconds));
            placementRetryBackoffMaxSeconds = placementRetryBackoffMinSeconds;
        }

        double periodicSeconds = readDouble(json, "periodic_evaluation_seconds", defaults.periodicEvaluationInterval().toSeconds(), 30.0D, 3600.0D, false);
        // The upper bound is the periodic interval already read, so periodic 60 with debounce 90
        // gives 60 plus a warning.
        double debounceSeconds = readDouble(json, "evaluation_debounce_seconds", defaults.minimumEvaluationSpacing().toSeconds(), 5.0D, periodicSeconds, false);
        // Still needed because an unreadable debounce returns the default unclamped, which may
        // exceed a small periodic interval such as 30.
        if (debounceSeconds > periodicSeconds) {
            warn("evaluation_debounce_seconds", stringValue(json.get("evaluation_debounce_seconds")), formatDouble(periodicSeconds));
            debounceSeconds = periodicSeconds;
        }

        double placementMinDistance = readDouble(json, "placement_min_distance", defaults.placementMinDistance(), 4.0D, 128.0D, false);
        double placementMaxDistance = readDouble(json, "placement_max_distance", defaults.placementMaxDistance(), 4.0D, 256.0D, false);
        // A pair like min 40 and max 20 ends with both at 40.
        if (placementMaxDistance < placementMinDistance) {
            warn("placement_max_distance", stringValue(json.get("placement_max_distance")), formatDouble(placementMinDistance));
            placementMaxDistance = placementMinDistance;
        }

        // Arguments are positional, so their order has to match the settings constructor. Only
        // values needed by the cross-field checks are computed above; the rest are read inline.
        // Durations go through seconds() or millis() and are stored at millisecond precision.
        return new NaturalAppearanceSettings(
                enabled,
                mode,
                seconds(periodicSeconds),
                seconds(debounceSeconds),
                readDouble(json, "distance_evaluation_blocks", defaults.distanceEvaluationBlocks(), 32.0D, 4096.0D, false),
                seconds(readSeconds(json, "minimum_session_time_seconds", "session_warmup_minutes", defaults.sessionWarmup(), 0.0D, 2.0D * 60.0D * 60.0D, false)),
                seconds(readDouble(json, "world_join_grace_seconds", defaults.worldJoinGracePeriod().toSeconds(), 0.0D, 3600.0D, false)),
                seconds(readDouble(json, "respawn_grace_seconds", defaults.respawnGracePeriod().toSeconds(), 0.0D, 3600.0D, false)),
                seconds(readDouble(json, "dimension_change_grace_seconds", defaults.dimensionChangeGracePeriod().toSeconds(), 0.0D, 3600.0D, false)),
                seconds(readDouble(json, "sleep_finish_grace_seconds", defaults.sleepFinishGracePeriod().toSeconds(), 0.0D, 3600.0D, false)),
                seconds(readDouble(json, "overworld_return_modifier_window_seconds", defaults.overworldReturnModifierWindow().toSeconds(), 0.0D, 3600.0D, false)),
                seconds(readDouble(json, "sleep_modifier_window_seconds", defaults.sleepFinishModifierWindow().toSeconds(), 0.0D, 3600.0D, false)),
                baseChance,
                readDouble(json, "night_modifier", defaults.nightModifier(), 0.0D, 0.15D, false),
                readDouble(json, "rain_modifier", defaults.rainModifier(), 0.0D, 0.15D, false),
                readDouble(json, "thunder_modifier", defaults.thunderModifier(), 0.0D, 0.15D, false),
                readDouble(json, "overworld_return_modifier", defaults.overworldReturnModifier(), 0.0D, 0.15D, false),
                readDouble(json, "sleep_finish_modifier", defaults.sleepFinishModifier(), 0.0D, 0.15D, false),
                readDouble(json, "distance_modifier", defaults.distanceSinceSpawnModifier(), 0.0D, 0.15D, false),
                readDouble(json, "distance_modifier_threshold_blocks", defaults.distanceSinceSpawnModifierBlocks(), 32.0D, 4096.0D, false),
                maxChance,
                seconds(cooldownMinSeconds),
                seconds(cooldownMaxSeconds),
                seconds(placementRetryBackoffMinSeconds),
                seconds(placementRetryBackoffMaxSeconds),
                readInt(json, "maximum_appearances_per_hour", defaults.maximumAppearancesPerHour(), 1, 24),
                readInt(json, "maximum_appearances_per_session", defaults.maximumAppearancesPerSession(), 1, 100),
                millis(readLongWithAlias(json, "world_appearance_duration_ms", "appearance_duration_ms", defaults.appearanceDuration().toMillis(), 250L, 30000L)),
                placementMinDistance,
                placementMaxDistance,
                readDouble(json, "placement_min_angle", defaults.placementMinAngle(), -180.0D, 180.0D, false),
                readDouble(json, "placement_max_angle", defaults.placementMaxAngle(), -180.0D, 180.0D, false),
                readDouble(json, "placement_max_vertical_difference", defaults.placementMaxVerticalDifference(), 0.0D, 64.0D, false),
                readInt(json, "placement_max_candidates", defaults.placementMaxCandidates(), 1, 32),
                readDouble(json, "attention_cone_degrees", defaults.attentionConeDegrees(), 1.0D, 45.0D, false),
                readInt(json, "gaze_confirmation_ticks", defaults.gazeConfirmationTicks(), 1, 100),
                readInt(json, "gaze_loss_confirmation_ticks", defaults.gazeLossConfirmationTicks(), 1, 100),
                readInt(json, "gaze_reaction_delay_ticks", defaults.gazeReactionDelayTicks(), 0, 100),
                OptionalDouble.empty()
        );
    }

    /**
     * Builds the document for a new file using the current key names only, never the minutes or
     * appearance_duration_ms aliases. Durations are written with toSeconds, which drops sub-second
     * parts, while the appearance duration stays in milliseconds.
     */
    private static JsonObject toJson(NaturalAppearanceSettings settings, int version) {
        JsonObject json = new JsonObject();
        json.addProperty("config_version", version);
        json.addProperty("natural_appearances_enabled", settings.naturalAppearancesEnabled());
        // Written as the enum constant name. readMode accepts any case and surrounding spaces, so
        // edited values like a lower-case name still load.
        json.addProperty("natural_mode", settings.mode().name());
        json.addProperty("minimum_session_time_seconds", settings.sessionWarmup().toSeconds());
        json.addProperty("minimum_cooldown_seconds", settings.cooldownMinimum().toSeconds());
        json.addProperty("maximum_cooldown_seconds", settings.cooldownMaximum().toSeconds());
        json.addProperty("placement_retry_backoff_min_seconds", settings.placementRetryBackoffMinimum().toSeconds());
        json.addProperty("placement_retry_backoff_max_seconds", settings.placementRetryBackoffMaximum().toSeconds());
        json.addProperty("maximum_appearances_per_hour", settings.maximumAppearancesPerHour());
        json.addProperty("maximum_appearances_per_session", settings.maximumAppearancesPerSession());
        json.addProperty("world_appearance_duration_ms", settings.appearanceDuration().toMillis());
        json.addProperty("base_chance", settings.baseChance());
        json.addProperty("max_chance", settings.maxChance());
        json.addProperty("world_join_grace_seconds", settings.worldJoinGracePeriod().toSeconds());
        json.addProperty("respawn_grace_seconds", settings.respawnGracePeriod().toSeconds());
        json.addProperty("dimension_change_grace_seconds", settings.dimensionChangeGracePeriod().toSeconds());
        json.addProperty("sleep_finish_grace_seconds", settings.sleepFinishGracePeriod().toSeconds());
        json.addProperty("sleep_modifier_window_seconds", settings.sleepFinishModifierWindow().toSeconds());
        json.addProperty("overworld_return_modifier_window_seconds", settings.overworldReturnModifierWindow().toSeconds());
        json.addProperty("periodic_evaluation_seconds", settings.periodicEvaluationInterval().toSeconds());
        json.addProperty("evaluation_debounce_seconds", settings.minimumEvaluationSpacing().toSeconds());
        json.addProperty("distance_evaluation_blocks", settings.distanceEvaluationBlocks());
        json.addProperty("distance_modifier_threshold_blocks", settings.distanceSinceSpawnModifierBlocks());
        json.addProperty("night_modifier", settings.nightModifier());
        json.addProperty("rain_modifier", settings.rainModifier());
        json.addProperty("thunder_modifier", settings.thunderModifier());
        json.addProperty("overworld_return_modifier", settings.overworldReturnModifier());
        json.addProperty("sleep_finish_modifier", settings.sleepFinishModifier());
        json.addProperty("distance_modifier", settings.distanceSinceSpawnModifier());
        json.addProperty("placement_min_distance", settings.placementMinDistance());
        json.addProperty("placement_max_distance", settings.placementMaxDistance());
        json.addProperty("placement_min_angle", settings.placementMinAngle());
        json.addProperty("placement_max_angle", settings.placementMaxAngle());
        json.addProperty("placement_max_vertical_difference", settings.placementMaxVerticalDifference());
        json.addProperty("placement_max_candidates", settings.placementMaxCandidates());
        json.addProperty("attention_cone_degrees", settings.attentionConeDegrees());
        json.addProperty("gaze_confirmation_ticks", settings.gazeConfirmationTicks());
        json.addProperty("gaze_loss_confirmation_ticks", settings.gazeLossConfirmationTicks());
        json.addProperty("gaze_reaction_delay_ticks", settings.gazeReactionDelayTicks());
        return json;
    }

    /**
     * A missing key returns the fallback silently; only a value whose conversion throws is logged.
     */
    private static boolean readBoolean(JsonObject json, String field, boolean fallback) {
        JsonElement element = json.get(field);
        if (element == null) {
            return fallback;
        }
        try {
            return element.getAsBoolean();
        } catch (RuntimeException ignored) {
            warn(field, stringValue(element), Boolean.toString(fallback));
            return fallback;
        }
    }

    /**
     * A missing or non-primitive value, such as an object, falls back without a warning. A
     * primitive is trimmed and upper-cased before the enum lookup, so lower-case or padded names
     * match the constant names toJson writes.
     */
    private static NaturalAppearanceMode readMode(JsonObject json, NaturalAppearanceMode fallback) {
        JsonElement value = json.get("natural_mode");
        if (value == null || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return NaturalAppearanceMode.valueOf(value.getAsString().trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            warn("natural_mode", stringValue(value), fallback.name());
            return fallback;
        }
    }

    /**
     * Returns CONFIG_VERSION for a missing key and for a value that cannot be read as an int, so
     * such files are still loaded as current.
     */
    private static int readConfigVersion(JsonObject json) {
        JsonElement value = json.get("config_version");
        if (value == null || !value.isJsonPrimitive()) {
            return CONFIG_VERSION;
        }
        try {
            return value.getAsInt();
        } catch (RuntimeException ignored) {
            warn("config_version", stringValue(value), Integer.toString(CONFIG_VERSION));
            return CONFIG_VERSION;
        }
    }

    /**
     * Checks run in this order. A missing key returns the fallback silently. An unconvertible
     * value, NaN or infinity returns the fallback with a warning. A value below the minimum
     * returns the minimum, or the fallback when fallbackBelowMinimum is set. A value above the
     * maximum returns the maximum. Each replacement is logged with the value actually used.
     */
    private static double readDouble(
            JsonObject json,
            String field,
            double fallback,
            double minimum,
            double maximum,
            boolean fallbackBelowMinimum
    ) {
        JsonElement element = json.get(field);
        if (element == null) {
            return fallback;
        }
        try {
            double value = element.getAsDouble();
            // NaN compares false against both bounds and would otherwise be returned unchanged, so
            // non-finite values are rejected first.
            if (!Double.isFinite(value)) {
                warn(field, stringValue(element), formatDouble(fallback));
                return fallback;
            }
            if (value < minimum) {
                double safe = fallbackBelowMinimum ? fallback : minimum;
                warn(field, stringValue(element), formatDouble(safe));
                return safe;
            }
            if (value > maximum) {
                warn(field, stringValue(element), formatDouble(maximum));
                return maximum;
            }
            return value;
        } catch (RuntimeException ignored) {
            warn(field, stringValue(element), formatDouble(fallback));
            return fallback;
        }
    }

    /**
     * Clamps like readDouble but always to the bound, with no option to fall back below the
     * minimum. Example: maximum_appearances_per_hour 0 becomes 1 and 50 becomes 24.
     */
    private static int readInt(JsonObject json, String field, int fallback, int minimum, int maximum) {
        JsonElement element = json.get(field);
        if (element == null) {
            return fallback;
        }
        try {
            int value = element.getAsInt();
            if (value < minimum) {
                warn(field, stringValue(element), Integer.toString(minimum));
                return minimum;
            }
            if (value > maximum) {
                warn(field, stringValue(element), Integer.toString(maximum));
                return maximum;
            }
            return value;
        } catch (RuntimeException ignored) {
            warn(field, stringValue(element), Integer.toString(fallback));
            return fallback;
        }
    }

    /**
     * Same clamping rules as readInt for long values; reached only through readLongWithAlias.
     */
    private static long readLong(JsonObject json, String field, long fallback, long minimum, long maximum) {
        JsonElement element = json.get(field);
        if (element == null) {
            return fallback;
        }
        try {
            long value = element.getAsLong();
            if (value < minimum) {
                warn(field, stringValue(element), Long.toString(minimum));
                return minimum;
            }
            if (value > maximum) {
                warn(field, stringValue(element), Long.toString(maximum));
                return maximum;
            }
            return value;
        } catch (RuntimeException ignored) {
            warn(field, stringValue(element), Long.toString(fallback));
            return fallback;
        }
    }

    /**
     * The primary key wins whenever it is present, even with an unreadable value, which then gives
     * the default rather than the alias. Example: only appearance_duration_ms set to 100 gives 250
     * after clamping.
     */
    private static long readLongWithAlias(
            JsonObject json,
            String field,
            String alias,
            long fallback,
            long minimum,
            long maximum
    ) {
        if (json.has(field)) {
            return readLong(json, field, fallback, minimum, maximum);
        }
        return readLong(json, alias, fallback, minimum, maximum);
    }

    // The seconds field wins; otherwise a legacy minutes field is read and converted to seconds.
    private static double readSeconds(
            JsonObject json,
            String secondsField,
            String minutesAlias,
            Duration fallback,
            double minimumSeconds,
            double maximumSeconds,
            boolean fallbackBelowMinimum
    ) {
        // Converted from milliseconds so a fractional-second default keeps its precision, unlike
        // the toSeconds calls elsewhere.
        double fallbackSeconds = fallback.toMillis() / 1000.0D;
        if (json.has(secondsField)) {
            return readDouble(json, secondsField, fallbackSeconds, minimumSeconds, maximumSeconds, fallbackBelowMinimum);
        }
        if (minutesAlias != null && json.has(minutesAlias)) {
            // The minutes alias is range-checked in minutes by dividing the fallback and both
            // bounds by 60, then scaled back to seconds. Example: cooldown_min_minutes 10 gives
            // 600 seconds. A value of 0.25 is below the 0.5-minute floor, so with
            // fallbackBelowMinimum the default comes back unchanged.
            return readDouble(json, minutesAlias, fallbackSeconds / 60.0D, minimumSeconds / 60.0D, maximumSeconds / 60.0D, fallbackBelowMinimum) * 60.0D;
        }
        // With neither key present the default is used, with no warning.
        return fallbackSeconds;
    }

    private static void warnUnknownFields(JsonObject json) {
        // A LinkedHashSet keeps the file's key order, so warnings appear in the order the keys
        // were written.
        Set<String> unknown = new LinkedHashSet<>(json.keySet());
        unknown.removeAll(KNOWN_FIELDS);
        for (String field : unknown) {
            Log.warn("hhi_config_warning field={} reason=unknown ignored=true", field);
        }
    }

    /**
     * Every per-field replacement is reported through this one format, with the raw value and the
     * value used instead.
     */
    private static void warn(String field, String invalidValue, String fallback) {
        Log.warn("hhi_config_warning field={} invalid_value={} fallback={}", field, invalidValue, fallback);
    }

    /**
     * Rounds to the nearest millisecond, e.g. 1.5 becomes 1500 ms and 0.0004 becomes 0 ms.
     */
    private static Duration seconds(double value) {
        return Duration.ofMillis(Math.round(value * 1000.0D));
    }

    private static Duration millis(long value) {
        return Duration.ofMillis(value);
    }

    /**
     * Gives the log a readable raw value: "missing" for an absent key, the bare text for
     * primitives and the JSON form for arrays and objects.
     */
    private static String stringValue(JsonElement element) {
        if (element == null) {
            return "missing";
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    /**
     * Four decimals because chance values are small, e.g. 0.0025; other doubles use two.
     */
    private static String formatChance(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Carries the load outcome so reload can publish settings, version and failure flag together.
     */
    private record LoadedConfig(NaturalAppearanceSettings settings, int configVersion, boolean loadFailed) {
    }
}
