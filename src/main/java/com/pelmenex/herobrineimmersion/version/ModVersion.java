/*
 * Looks up mod versions through Fabric Loader and writes the one start-up line that names the mod,
 * its own version and the Minecraft version this build targets.
 */
package com.pelmenex.herobrineimmersion.version;

import com.pelmenex.herobrineimmersion.core.ModConstants;
import com.pelmenex.herobrineimmersion.util.Log;

import net.fabricmc.loader.api.FabricLoader;

public final class ModVersion {
    private ModVersion() {
    }

    /** Version of a loaded mod as its mod container reports it, or "unknown". */
    public static String versionOf(String modId) {
        // A mod with no container gives the word "unknown" instead of an empty Optional, so
        // callers such as logStartup always have a string to print.
        return FabricLoader.getInstance()
                .getModContainer(modId)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    public static void logStartup() {
        Log.info("{} {} started for Minecraft {}",
                ModConstants.MOD_NAME,
                versionOf(ModConstants.MOD_ID),
                MinecraftCompatibility.TARGET_MINECRAFT_VERSION);
    }
}
