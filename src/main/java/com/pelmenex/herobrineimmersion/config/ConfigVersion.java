/*
 * Config schema number; isOlderThan is a plain integer comparison, so 2 is older than 3.
 */
package com.pelmenex.herobrineimmersion.config;

public record ConfigVersion(int schema) {
    public boolean isOlderThan(ConfigVersion other) {
        return schema < other.schema();
    }
}
