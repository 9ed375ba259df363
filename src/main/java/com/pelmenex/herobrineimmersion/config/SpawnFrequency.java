/*
 * Named spawn-rate levels from VERY_LOW to HIGH, plus CUSTOM; the declaration order fixes their
 * ordinal values.
 */
package com.pelmenex.herobrineimmersion.config;

public enum SpawnFrequency {
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH,
    CUSTOM
}
