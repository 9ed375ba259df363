/*
 * Constants naming the targeted game version, the minimum Fabric Loader version and the Java
 * release.
 */
package com.pelmenex.herobrineimmersion.version;

public final class MinecraftCompatibility {
    public static final String TARGET_MINECRAFT_VERSION = "26.2";
    public static final String MINIMUM_FABRIC_LOADER_VERSION = "0.19.3";
    public static final int TARGET_JAVA_VERSION = 25;

    private MinecraftCompatibility() {
    }
}
