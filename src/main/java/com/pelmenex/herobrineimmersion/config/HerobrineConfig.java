package com.pelmenex.herobrineimmersion.config;

public record HerobrineConfig(
        int schemaVersion,
        ServerConfig server,
        ClientConfig client
) {
    public static HerobrineConfig defaults() {
        return new HerobrineConfig(
                2,
                ServerConfig.defaults(),
                ClientConfig.defaults()
        );
    }
}
