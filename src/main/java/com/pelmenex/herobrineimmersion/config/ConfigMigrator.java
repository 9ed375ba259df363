package com.pelmenex.herobrineimmersion.config;

public final class ConfigMigrator {
    private ConfigMigrator() {
    }

    public static HerobrineConfig migrate(HerobrineConfig config) {
        if (config == null) {
            return HerobrineConfig.defaults();
        }

        if (config.schemaVersion() == 2) {
            return config;
        }

        return HerobrineConfig.defaults();
    }
}
