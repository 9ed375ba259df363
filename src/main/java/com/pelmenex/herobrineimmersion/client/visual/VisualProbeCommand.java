/*
 * Registers the client-side /debug_hhi command tree for exercising appearances, the natural
 * appearance director, configuration and observation tracking by hand. An appearance request
 * builds a synthetic distance-travelled trigger and runs it through a separate appearance engine.
 * It records an APPEARANCE_REQUESTED event with the verdict and, only if eligible, spawns a screen
 * test image or a distant silhouette through ClientVisualRequests. The natural, config and
 * observation branches forward to NaturalAppearanceClientDirector or
 * AppearanceObservationClientTracker and echo the outcome to chat. Every handler returns 1,
 * including rejections and cancellations, so Brigadier counts each run as one success.
 */
package com.pelmenex.herobrineimmersion.client.visual;

import com.pelmenex.herobrineimmersion.appearance.AppearanceContext;
import com.pelmenex.herobrineimmersion.appearance.AppearanceDecision;
import com.pelmenex.herobrineimmersion.appearance.AppearanceEngine;
import com.pelmenex.herobrineimmersion.appearance.AppearancePolicy;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualType;
import com.pelmenex.herobrineimmersion.client.natural.NaturalAppearanceClientDirector;
import com.pelmenex.herobrineimmersion.client.observation.AppearanceObservationClientTracker;
import com.pelmenex.herobrineimmersion.event.EventSubject;
import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.event.RecordedGameEvent;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceDecision;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceMode;
import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class VisualProbeCommand {
    /**
     * Engine instance used only by the appearance subcommands, kept apart from any other engine.
     * Its policy is built with true, two zero durations, 0.0, DISTANCE_TRAVELED as the only listed
     * event type, and the default allowed dimensions. manualTrigger produces exactly that event
     * type.
     */
    private static final AppearanceEngine DEV_APPEARANCE_ENGINE = new AppearanceEngine(
            new AppearancePolicy(
                    true,
                    Duration.ZERO,
                    Duration.ZERO,
                    0.0D,
                    Set.of(GameEventType.DISTANCE_TRAVELED),
                    AppearancePolicy.defaultAllowedDimensions()
            )
    );

    private VisualProbeCommand() {
    }

    public static void register() {
        // The tree covers: appearance distant or screen; natural evaluate (optionally
        // force_chance), reset, mode off/simulation/active, and status; config status or reload;
        // and observation status. Nodes without executes, such as bare debug_hhi, appearance or
        // natural mode, cannot be run on their own.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal("debug_hhi")
                        .then(ClientCommands.literal("appearance")
                                .then(ClientCommands.literal("distant")
                                        .executes(context -> requestDistant(context.getSource())))
                                .then(ClientCommands.literal("screen")
                                        .executes(context -> requestScreen(context.getSource()))))
                        .then(ClientCommands.literal("natural")
                                .then(ClientCommands.literal("evaluate")
                                        .then(ClientCommands.literal("force_chance")
                                                .executes(context -> evaluateNaturalForcedChance(context.getSource())))
                                        .executes(context -> evaluateNatural(context.getSource())))
                                .then(ClientCommands.literal("reset")
                                        .executes(context -> resetNatural(context.getSource())))
                                .then(ClientCommands.literal("mode")
                                        .then(ClientCommands.literal("off")
                                                .executes(context -> setNaturalMode(context.getSource(), NaturalAppearanceMode.OFF)))
                                        .then(ClientCommands.literal("simulation")
                                                .executes(context -> setNaturalMode(context.getSource(), NaturalAppearanceMode.SIMULATION)))
                                        .then(ClientCommands.literal("active")
                                                .executes(context -> setNaturalMode(context.getSource(), NaturalAppearanceMode.ACTIVE))))
                                .then(ClientCommands.literal("status")
                                        .executes(context -> naturalStatus(context.getSource()))))
                        .then(ClientCommands.literal("config")
                                .then(ClientCommands.literal("status")
                                        .executes(context -> configStatus(context.getSource())))
                                .then(ClientCommands.literal("reload")
                                        .executes(context -> reloadConfig(context.getSource()))))
                        .then(ClientCommands.literal("observation")
                                .then(ClientCommands.literal("status")
                                        .executes(context -> observationStatus(context.getSource()))))
        ));
        // Logged once the registration listener is added; the tree itself is built when the
        // callback fires.
        Log.debug("Visual probe command registered");
    }

    private static int requestDistant(FabricClientCommandSource source) {
        return requestAppearance(source, AppearanceVisualType.DISTANT_SILHOUETTE);
    }

    private static int requestScreen(FabricClientCommandSource source) {
        return requestAppearance(source, AppearanceVisualType.SCREEN_TEST_IMAGE);
    }

    /**
     * Runs one manual evaluation through the director and reports the decision id, the reason id
     * and the would-spawn flag in a single chat line.
     */
    private static int evaluateNatural(FabricClientCommandSource source) {
        NaturalAppearanceDecision decision = NaturalAppearanceClientDirector.evaluateManual();
        source.sendFeedback(Component.literal("HHI natural simulation: decision=" + decision.decision().id()
                + " reason=" + decision.reason().id()
                + " would_spawn=" + decision.wouldSpawn()));
        return 1;
    }

    /**
     * Same report, but from the director's forced-chance evaluation; the
     * debug_override=force_chance tag in the message marks that output.
     */
    private static int evaluateNaturalForcedChance(FabricClientCommandSource source) {
        NaturalAppearanceDecision decision = NaturalAppearanceClientDirector.evaluateManualWithForcedChance();
        source.sendFeedback(Component.literal("HHI natural simulation: decision=" + decision.decision().id()
                + " reason=" + decision.reason().id()
                + " debug_override=force_chance would_spawn=" + decision.wouldSpawn()));
        return 1;
    }

    private static int resetNatural(FabricClientCommandSource source) {
        // The chat confirmation is sent only after the director's reset has returned.
        NaturalAppearanceClientDirector.resetDebugState();
        source.sendFeedback(Component.literal("HHI natural simulation state reset"));
        return 1;
    }

    private static int naturalStatus(FabricClientCommandSource source) {
        source.sendFeedback(NaturalAppearanceClientDirector.statusComponent());
        return 1;
    }

    private static int observationStatus(FabricClientCommandSource source) {
        source.sendFeedback(AppearanceObservationClientTracker.statusComponent());
        return 1;
    }

    private static int configStatus(FabricClientCommandSource source) {
        source.sendFeedback(NaturalAppearanceClientDirector.configStatusComponent());
        return 1;
    }

    private static int reloadConfig(FabricClientCommandSource source) {
        NaturalAppearanceClientDirector.reloadConfig();
        // The status line is sent after the reload so that it shows the freshly loaded values.
        source.sendFeedback(Component.literal("HHI config reloaded; debug override preserved"));
        source.sendFeedback(NaturalAppearanceClientDirector.configStatusComponent());
        return 1;
    }

    /**
     * The chat echo uses mode.name(), the enum constant such as SIMULATION, not the lower-case
     * command word that was typed.
     */
    private static int setNaturalMode(FabricClientCommandSource source, NaturalAppearanceMode mode) {
        NaturalAppearanceClientDirector.setMode(mode);
        source.sendFeedback(Component.literal("HHI natural mode=" + mode.name()));
        return 1;
    }

    /**
     * Evaluates the dev engine on a one-event context, where the trigger is both the current event
     * and the whole history. It then records and logs the verdict and spawns only when eligible.
     * The dimension is the level's resource key text, e.g. minecraft:overworld, passed on
     * unnormalized.
     */
    private static int requestAppearance(FabricClientCommandSource source, AppearanceVisualType visualType) {
        String dimension = source.getLevel().dimension().identifier().toString();
        UUID playerId = source.getPlayer().getUUID();
        GameEvent trigger = manualTrigger(playerId, dimension);
        AppearanceDecision decision = DEV_APPEARANCE_ENGINE.evaluate(
                new AppearanceContext(trigger, List.of(trigger), Instant.now())
        );

        // Recorded before the eligibility check, so every request leaves an event whether it is
        // rejected, cancelled or spawned.
        ModEventBus.engine().record(
                GameEventType.APPEARANCE_REQUESTED,
                EventSubject.player(playerId),
                Instant.now(),
                Map.of(
                        "type", visualType.id(),
                        "render_space", visualType.renderSpace().id(),
                        "dimension", dimension,
                        "eligible", Boolean.toString(decision.eligible()),
                        "reason", decision.reason().id()
                )
        );
        Log.info("[visual-probe-test] appearance_requested type={} render_space={} eligible={} reason={} dimension={}",
                visualType.id(),
                visualType.renderSpace().id(),
                decision.eligible(),
                decision.reason().id(),
                dimension);

        // A rejection still returns 1; the outcome is visible only in chat, the event and the log.
        if (!decision.eligible()) {
            source.sendFeedback(Component.literal("HHI appearance rejected: " + decision.reason().id()));
            return 1;
        }

        Optional<UUID> appearanceId = spawnAppearance(source, visualType, playerId, dimension);
        // The screen path always yields an id, so an empty result can only come from the distant
        // silhouette path; it is reported as a placement cancellation.
        if (appearanceId.isPresent()) {
            source.sendFeedback(Component.literal("HHI appearance spawned: " + appearanceId.get()));
        } else {
            source.sendFeedback(Component.literal("HHI appearance cancelled: no valid placement"));
        }
        return 1;
    }

    /**
     * Screen images need no world data. Any other visual type is treated as a distant silhouette
     * and needs the local player and client level for the placement search.
     */
    private static Optional<UUID> spawnAppearance(FabricClientCommandSource source, AppearanceVisualType visualType, UUID playerId, String dimension) {
        if (visualType == AppearanceVisualType.SCREEN_TEST_IMAGE) {
            return Optional.of(ClientVisualRequests.requestScreenTestImage(playerId, dimension));
        }

        LocalPlayer player = source.getPlayer();
        ClientLevel level = source.getLevel();
        return ClientVisualRequests.requestDistantSilhouette(playerId, dimension, player, level);
    }

    /**
     * Builds a synthetic event of the type the dev policy lists. It has a fresh random id, the
     * current time, a ten-minute Duration and a fixed total_blocks value of 64.000. Here it is
     * only passed to the dev engine and is not recorded on the bus.
     */
    private static GameEvent manualTrigger(UUID playerId, String dimension) {
        return new RecordedGameEvent(
                UUID.randomUUID().toString(),
                GameEventType.DISTANCE_TRAVELED,
                EventSubject.player(playerId),
                Instant.now(),
                Duration.ofMinutes(10),
                Map.of(
                        "dimension", dimension,
                        "total_blocks", "64.000"
                )
        );
    }
}
