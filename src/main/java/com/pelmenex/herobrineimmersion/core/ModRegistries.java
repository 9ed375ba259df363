/*
 * Groups registry setup: register() logs at debug level, then registers sounds before entities.
 * ModBootstrap calls it inside its once-only guard.
 */
package com.pelmenex.herobrineimmersion.core;

import com.pelmenex.herobrineimmersion.entity.ModEntities;
import com.pelmenex.herobrineimmersion.sound.ModSounds;
import com.pelmenex.herobrineimmersion.util.Log;

public final class ModRegistries {

    private ModRegistries() {
    }

    public static void register() {
        Log.debug("Registering mod registries");
        ModSounds.register();
        ModEntities.register();
    }
}
