/*
 * Root config record of schema version, server and client sections; defaults() assembles one at
 * the current schema version.
 */
package com.pelmenex.herobrineimmersion.config;

import com.pelmenex.herobrineimmersion.core.ModConstants;

public record HerobrineConfig(
        int schemaVersion,
        ServerConfig server,
        ClientConfig client
) {
    public static HerobrineConfig defaults() {
        return new HerobrineConfig(
                ModConstants.CONFIG_SCHEMA_VERSION,
                ServerConfig.defaults(),
                ClientConfig.defaults()
        );
    }
}
