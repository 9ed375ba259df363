/*
 * Accepts a parsed config only when its schema version equals the current one; null or any other
 * version is replaced whole by defaults.
 */
package com.pelmenex.herobrineimmersion.config;

import com.pelmenex.herobrineimmersion.core.ModConstants;

public final class ConfigMigrator {
    private ConfigMigrator() {
    }

    public static HerobrineConfig migrate(HerobrineConfig config) {
        if (config == null) {
            return HerobrineConfig.defaults();
        }

        if (config.schemaVersion() == ModConstants.CONFIG_SCHEMA_VERSION) {
            return config;
        }

        return HerobrineConfig.defaults();
    }
}
