/*
 * Runs the mod's one-time startup sequence. The first bootstrap call checks the runtime and loads
 * configuration. It then registers registries, networking, the event bus, the appearance engine
 * and the command, and finally logs version info. Later calls return immediately.
 */
package com.pelmenex.herobrineimmersion.core;

import com.pelmenex.herobrineimmersion.appearance.AppearanceEngineBootstrap;
import com.pelmenex.herobrineimmersion.command.HerobrineCommand;
import com.pelmenex.herobrineimmersion.config.ConfigManager;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.network.ModNetworking;
import com.pelmenex.herobrineimmersion.util.Log;
import com.pelmenex.herobrineimmersion.version.ModVersion;
import com.pelmenex.herobrineimmersion.version.UpdateGuard;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performs side-independent bootstrap work once during mod construction.
 */
public final class ModBootstrap {

    private static final AtomicBoolean bootstrapped = new AtomicBoolean(false);

    private ModBootstrap() {
    }

    public static void bootstrap(EnvironmentSide side) {
        // compareAndSet makes the guard atomic, so repeated or concurrent calls run the sequence
        // at most once, even with a different side. The flag is set before any step runs, so a
        // step that throws is not retried.
        if (!bootstrapped.compareAndSet(false, true)) {
            return;
        }

        BootstrapContext context = BootstrapContext.create(side);
        Log.info("Bootstrapping {} on {}", ModConstants.MOD_NAME, context.side());

        UpdateGuard.verifyRuntime();
        ConfigManager.initialize();
        ModRegistries.register();
        ModNetworking.registerCommon();
        ModEventBus.registerCommon();
        // Common event registration comes before the appearance engine is attached to the shared
        // engine from ModEventBus.engine().
        AppearanceEngineBootstrap.register(ModEventBus.engine());
        HerobrineCommand.register();
        ModVersion.logStartup();
    }
}
