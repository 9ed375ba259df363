/*
 * Pairs the environment side with the instant bootstrap began; create() stamps the current time.
 */
package com.pelmenex.herobrineimmersion.core;

import java.time.Instant;

public record BootstrapContext(EnvironmentSide side, Instant startedAt) {

    public static BootstrapContext create(EnvironmentSide side) {
        return new BootstrapContext(side, Instant.now());
    }
}
