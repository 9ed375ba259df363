package com.pelmenex.herobrineimmersion.version;

import com.pelmenex.herobrineimmersion.util.Log;

/**
 * Warns when the running game or Java does not match the versions this build targets; start-up goes on.
 */
public final class UpdateGuard {
    private UpdateGuard() {
    }

    public static void verifyRuntime() {
        String minecraftVersion = ModVersion.versionOf("minecraft");
        if (!MinecraftCompatibility.TARGET_MINECRAFT_VERSION.equals(minecraftVersion)) {
            Log.warn("Built for Minecraft {} but running on Minecraft {}",
                    MinecraftCompatibility.TARGET_MINECRAFT_VERSION, minecraftVersion);
        }

        int javaVersion = Runtime.version().feature();
        if (javaVersion != MinecraftCompatibility.TARGET_JAVA_VERSION) {
            Log.warn("Built for Java {} but running on Java {}",
                    MinecraftCompatibility.TARGET_JAVA_VERSION, javaVersion);
        }
    }
}
