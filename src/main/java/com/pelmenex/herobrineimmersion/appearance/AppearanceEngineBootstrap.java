/*
 * Builds one appearance engine from the active config and subscribes it to the event engine. From
 * then on, each event is evaluated against the event engine's history and the result is logged.
 * The decision is only logged, and only when testing mode and event logging are both on; nothing
 * else here uses it.
 */
package com.pelmenex.herobrineimmersion.appearance;

import com.pelmenex.herobrineimmersion.config.ConfigManager;
import com.pelmenex.herobrineimmersion.config.CooldownWindow;
import com.pelmenex.herobrineimmersion.config.DebugConfig;
import com.pelmenex.herobrineimmersion.config.SpawnConfig;
import com.pelmenex.herobrineimmersion.event.EventEngine;
import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class AppearanceEngineBootstrap
{
    /**
     * Guarded by the synchronized register, so a second call is ignored, even with a different
     * event engine.
     */
    private static boolean registered;

    private AppearanceEngineBootstrap()
    {
    }

    public static synchronized void register(EventEngine eventEngine)
    {
        Objects.requireNonNull(eventEngine, "eventEngine");
        if (registered)
        {
            return;
        }
        registered = true;
        // The policy is read from config once, here. Later config changes do not reach this
        // engine.
        AppearanceEngine appearanceEngine = new AppearanceEngine(policyFromConfig());
        eventEngine.listen(event -> logDecision(
                event,
                appearanceEngine.evaluate(AppearanceContext.now(event, eventEngine.history()))));
        Log.debug("Appearance engine ready");
    }

    private static AppearancePolicy policyFromConfig()
    {
        SpawnConfig spawn = ConfigManager.active().server().spawn();
        DebugConfig debug = ConfigManager.active().server().debug();
        // Testing mode swaps in the testing cooldown. It also lowers the play-time minimum from 5
        // minutes to 1 and sets the distance minimum to 16 blocks.
        CooldownWindow cooldown = debug.testingMode() ? spawn.testingCooldown() : spawn.normalCooldown();
        // Only the cooldown's minimum minutes are used. Trigger events and dimensions always take
        // the policy defaults, not values from config.
        return new AppearancePolicy(
                ConfigManager.active().server().enabled() && spawn.enabled(),
                Duration.ofMinutes(cooldown.minimumMinutes()),
                debug.testingMode() ? Duration.ofMinutes(1) : Duration.ofMinutes(5),
                debug.testingMode() ? 16.0 : spawn.exteriorDistance().minimumDistance(),
                AppearancePolicy.defaultTriggerEvents(),
                AppearancePolicy.defaultAllowedDimensions());
    }

    private static void logDecision(GameEvent event, AppearanceDecision decision)
    {
        DebugConfig debug = ConfigManager.active().server().debug();
        // Both flags must be on. They are re-read from the active config for every event, unlike
        // the policy.
        if (!debug.testingMode() || !debug.logRecordedEvents())
        {
            return;
        }
        Log.info(
                "[appearance-engine-test] eligible={} reason={} trigger={} facts={}",
                decision.eligible(),
                decision.reason().id(),
                event.type().id(),
                facts(decision));
    }

    private static String facts(AppearanceDecision decision)
    {
        return decision.facts().entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
