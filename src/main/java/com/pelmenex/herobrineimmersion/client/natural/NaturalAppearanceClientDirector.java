/*
 * Decides on the client when to weigh a natural appearance and, in active mode, carries one out.
 * Evaluations start from a periodic check at the end of each client tick, from mod game events
 * (world entry and exit, dimension change, sleep, weather, night transitions, distance walked) and
 * from manual debug calls. Each evaluation snapshots the client world into a context and passes
 * it, with a placement resolver, to the director. It then logs the decision and, when the
 * effective mode is ACTIVE and the decision would spawn, hands the accepted placement to
 * execution, which requests a distant silhouette. All state is static and shared through STATE,
 * and register must run before any callbacks arrive.
 */
package com.pelmenex.herobrineimmersion.client.natural;

import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualType;
import com.pelmenex.herobrineimmersion.client.observation.AppearanceObservationClientTracker;
import com.pelmenex.herobrineimmersion.client.render.WorldAppearanceRenderer;
import com.pelmenex.herobrineimmersion.client.visual.ClientVisualRequests;
import com.pelmenex.herobrineimmersion.client.visual.WorldAppearancePlacement;
import com.pelmenex.herobrineimmersion.client.visual.WorldAppearancePlacementResult;
import com.pelmenex.herobrineimmersion.event.EventSubjectType;
import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.event.TimeOfDayPhase;
import com.pelmenex.herobrineimmersion.event.WeatherState;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceConfigManager;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceContext;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceDecision;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceDirector;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceExecution;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceExecutionResult;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceMetrics;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceMode;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearancePolicy;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceRejectionReason;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSource;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceState;
import com.pelmenex.herobrineimmersion.natural.NaturalPlacementResolver;
import com.pelmenex.herobrineimmersion.natural.NaturalPlacementResult;
import com.pelmenex.herobrineimmersion.placement.PlacementAccepted;
import com.pelmenex.herobrineimmersion.placement.PlacementAttempt;
import com.pelmenex.herobrineimmersion.placement.PlacementPosition;
import com.pelmenex.herobrineimmersion.placement.PlacementResult;
import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;

public final class NaturalAppearanceClientDirector {
    /**
     * Starts as the defaults and is replaced on each applySettings call, always with the
     * forced-chance setting stripped.
     */
    private static NaturalAppearanceSettings settings = NaturalAppearanceSettings.defaults();
    /**
     * The single shared state object, never reassigned; the director, the status output and every
     * event handler read and write this same instance.
     */
    private static final NaturalAppearanceState STATE = new NaturalAppearanceState(NaturalAppearanceMode.SIMULATION);
    /**
     * Rebuilt on every settings apply so its policy matches the current settings; it is always
     * given STATE, so metrics, cooldowns and the debug override carry across a reload.
     */
    private static NaturalAppearanceDirector director;
    private static boolean registered;
    /**
     * True while a world and player were present; lets world departure be handled once, whether it
     * is first seen by a tick or by a WORLD_EXITED event.
     */
    private static boolean hadWorld;
    /**
     * Death flag from the previous tick, used to detect the dead-to-alive edge that marks a
     * respawn.
     */
    private static boolean lastPlayerDead;

    static {
        // Gives a working director built from the default settings before register loads the real
        // config.
        director = new NaturalAppearanceDirector(new NaturalAppearancePolicy(settings), STATE, new Random());
    }

    private NaturalAppearanceClientDirector() {
    }

    /**
     * Synchronized, and guarded by the registered flag, so a second call returns early instead of
     * adding the bus and tick listeners twice.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Settings are loaded and applied before the listeners are attached, so the first event or
        // tick already sees them; false suppresses the reload log line.
        applySettings(NaturalAppearanceConfigManager.initialize(), false);
        ModEventBus.listen(NaturalAppearanceClientDirector::onGameEvent);
        ClientTickEvents.END_CLIENT_TICK.register(NaturalAppearanceClientDirector::onClientTick);
        Log.debug("Natural appearance simulation director ready");
    }

    /**
     * Manual evaluation at the current moment using the normal chance roll.
     */
    public static NaturalAppearanceDecision evaluateManual() {
        return evaluate(NaturalAppearanceSource.MANUAL_COMMAND, Instant.now(), false);
    }

    /**
     * Same as the manual evaluation but routed to the director's forced-chance path; the finished
     * log then shows the roll as "forced" when the decision reports chanceForced.
     */
    public static NaturalAppearanceDecision evaluateManualWithForcedChance() {
        return evaluate(NaturalAppearanceSource.MANUAL_COMMAND, Instant.now(), true);
    }

    public static void resetDebugState() {
        STATE.resetDebugState();
        Log.info("natural_appearance_state_reset reason=debug_command");
    }

    /**
     * The mode-changed line is logged only when the value really changed, but the resolved
     * configured/override/effective triple is logged on every call.
     */
    public static void setMode(NaturalAppearanceMode mode) {
        NaturalAppearanceMode previous = STATE.mode();
        STATE.setMode(mode);
        if (previous != mode) {
            Log.info("natural_appearance_mode_changed previous={} current={} source=debug_command", modeText(previous), modeText(mode));
        }
        logResolvedMode();
    }

    /**
     * Re-reads the config and applies it with reloaded=true, which adds the log line with the
     * active path and whether a debug override is still set.
     */
    public static void reloadConfig() {
        NaturalAppearanceSettings loaded = NaturalAppearanceConfigManager.reload();
        applySettings(loaded, true);
    }

    private static void applySettings(NaturalAppearanceSettings loaded, boolean reloaded) {
        // Forced chance is removed here, so neither the new policy nor the placement and
        // observation code ever sees it from the config.
        settings = loaded.withoutForcedChance();
        STATE.setConfiguredMode(settings.configuredMode());
        // A new director and Random on each apply; only STATE is carried over from the previous
        // director.
        director = new NaturalAppearanceDirector(new NaturalAppearancePolicy(settings), STATE, new Random());
        // Placement and gaze observation get the same settings object, keeping placement distances
        // and gaze timing in step with the policy.
        WorldAppearancePlacement.applySettings(settings);
        AppearanceObservationClientTracker.applySettings(settings);
        logResolvedMode();
        if (reloaded) {
            Log.info(
                "hhi_config_reloaded path={} override_preserved={}",
                NaturalAppearanceConfigManager.activePath(),
                STATE.debugOverride().isPresent()
            );
        }
    }

    /**
     * Takes one "now" so that every derived duration in the line is measured from the same
     * instant.
     */
    public static Component statusComponent() {
        Instant now = Instant.now();
        NaturalAppearanceMetrics metrics = STATE.metrics();
        NaturalAppearanceDecision lastDecision = STATE.lastDecision().orElse(null);
        // With no recorded session start the session length counts as zero, which also feeds the
        // per-hour rate.
        Duration sessionDuration = STATE.sessionStartedAt().map(start -> Duration.between(start, now)).orElse(Duration.ZERO);

        // cooldown_minutes prints "none" when no cooldown duration is stored, otherwise
        // milliseconds over 60000, e.g. 90000 ms gives "1.50"; last_would_spawn is true exactly
        // when a simulated placement position is stored.
        String status = String.format(
            Locale.ROOT,
            "HHI natural status enabled=%s configured_mode=%s debug_override=%s effective_mode=%s session=%s since_last_eval=%s distance=%.1f cooldown=%s cooldown_remaining=%s retry_backoff=%s retry_backoff_remaining=%s pending=%s cooldown_minutes=%s last_source=%s last_decision=%s last_reason=%s last_would_spawn=%s simulated_position=%s evaluations=%d eligible=%d policy_positive=%d forced_positive=%d placement_attempted=%d placement_succeeded=%d appearances_simulated=%d natural_spawned=%d appearances_per_hour=%.2f",
            settings.naturalAppearancesEnabled(),
            modeText(STATE.configuredMode()),
            STATE.debugOverride().map(NaturalAppearanceClientDirector::modeText).orElse("none"),
            modeText(STATE.mode()),
            durationText(sessionDuration),
            durationText(STATE.lastEvaluationAt().map(last -> Duration.between(last, now)).orElse(Duration.ZERO)),
            STATE.distanceSinceEvaluationBlocks(),
            STATE.cooldownActive(now),
            durationText(STATE.cooldownRemaining(now)),
            STATE.placementRetryBackoffActive(now),
            durationText(STATE.placementRetryBackoffRemaining(now)),
            STATE.appearanceRequestPending(),
            STATE.simulatedCooldownDuration().isZero() ? "none" : formatDouble(STATE.simulatedCooldownDuration().toMillis() / 60000.0),
            STATE.lastSource().map(NaturalAppearanceSource::id).orElse("none"),
            lastDecision == null ? "none" : lastDecision.decision().id(),
            lastDecision == null ? "none" : lastDecision.reason().id(),
            STATE.simulatedPlacementPosition().isPresent(),
            STATE.simulatedPlacementPosition().orElse("none"),
            metrics.evaluations(),
            metrics.evaluationsEligible(),
            metrics.policyPositive(),
            metrics.forcedPositive(),
            metrics.placementAttempted(),
            metrics.placementSucceeded(),
            metrics.appearancesSimulated(),
            metrics.naturalSpawned(),
            metrics.appearancesPerHour(sessionDuration)
        );
        return Component.literal(status);
    }

    public static Component configStatusComponent() {
        // Durations print as whole seconds truncated by toSeconds, e.g. a 90.5 s cooldown bound
        // shows as 90; chances use four decimals and ROOT locale keeps '.' as the decimal mark.
        String status = String.format(
            Locale.ROOT,
            "HHI config path=%s version=%d enabled=%s natural_mode=%s configured_mode=%s debug_override=%s effective_mode=%s base_chance=%.4f max_chance=%.4f cooldown=%d..%ds retry_backoff=%d..%ds max_per_hour=%d max_per_session=%d warmup=%s periodic=%s distance_eval=%.1f duration_ms=%d placement=%.1f..%.1f vertical=%.1f candidates=%d attention_cone=%.2f gaze_confirmation_ticks=%d gaze_reaction_delay_ticks=%d",
            NaturalAppearanceConfigManager.activePath(),
            NaturalAppearanceConfigManager.activeConfigVersion(),
            settings.naturalAppearancesEnabled(),
            modeText(settings.mode()),
            modeText(STATE.configuredMode()),
            STATE.debugOverride().map(NaturalAppearanceClientDirector::modeText).orElse("none"),
            modeText(STATE.mode()),
            settings.baseChance(),
            settings.maxChance(),
            settings.cooldownMinimum().toSeconds(),
            settings.cooldownMaximum().toSeconds(),
            settings.placementRetryBackoffMinimum().toSeconds(),
            settings.placementRetryBackoffMaximum().toSeconds(),
            settings.maximumAppearancesPerHour(),
            settings.maximumAppearancesPerSession(),
            durationText(settings.sessionWarmup()),
            durationText(settings.periodicEvaluationInterval()),
            settings.distanceEvaluationBlocks(),
            settings.appearanceDuration().toMillis(),
            settings.placementMinDistance(),
            settings.placementMaxDistance(),
            settings.placementMaxVerticalDifference(),
            settings.placementMaxCandidates(),
            settings.attentionConeDegrees(),
            settings.gazeConfirmationTicks(),
            settings.gazeReactionDelayTicks()
        );
        return Component.literal(status);
    }

    /**
     * Runs at the end of every client tick: detects leaving the world, keeps the session started,
     * detects respawn and fires the periodic evaluation when its interval has passed.
     */
    private static void onClientTick(Minecraft minecraft) {
        Instant now = Instant.now();
        // With no level or no player there is nothing to evaluate; teardown runs only on the first
        // such tick after a world was present.
        if (minecraft.level == null || minecraft.player == null) {
            if (hadWorld) {
                // Order matters: the summary is logged before resetSession while metrics still
                // hold the session's counts, and the override-cleared line is logged while the
                // override is still visible.
                logSummary();
                WorldAppearanceRenderer.removeActiveAppearance("world_left");
                logModeResetForWorldLeft();
                STATE.resetSession();
                Log.info("natural_appearance_state_reset reason=world_left");
            }
            hadWorld = false;
            lastPlayerDead = false;
            return;
        }

        hadWorld = true;
        // Covers a world that was already loaded when no WORLD_ENTERED event was seen, so later
        // timing has a start point.
        ensureSessionStarted(now);
        boolean dead = minecraft.player.isDeadOrDying();
        // Respawn is the edge from dead on the previous tick to alive now; staying dead or staying
        // alive records nothing.
        if (lastPlayerDead && !dead) {
            STATE.markRespawned(now);
        }
        lastPlayerDead = dead;

        // The interval is measured from the last evaluation, else the session start, else now;
        // e.g. with a 300 s interval and a last evaluation 299 s ago nothing happens until a tick
        // at or past 300 s.
        Instant periodicAnchor = STATE.lastEvaluationAt().or(STATE::sessionStartedAt).orElse(now);
        Duration sinceLast = Duration.between(periodicAnchor, now);
        // OFF mode skips the periodic check entirely; SIMULATION and ACTIVE both evaluate.
        if (STATE.mode() != NaturalAppearanceMode.OFF && sinceLast.compareTo(settings.periodicEvaluationInterval()) >= 0) {
            evaluate(NaturalAppearanceSource.PERIODIC, now);
        }
    }

    /**
     * Reacts to mod game events, updating STATE timestamps and starting evaluations for the event
     * types that trigger one.
     */
    private static void onGameEvent(GameEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Player-subject events about some other player are dropped; events with a non-player
        // subject, or arriving while there is no local player, are all processed.
        if (player != null
            && event.subject().type() == EventSubjectType.PLAYER
            && !event.subject().id().equals(player.getUUID().toString())) {
            return;
        }

        // Event handling uses the event's own timestamp, not the current clock.
        Instant at = event.occurredAt();
        if (event.type() == GameEventType.WORLD_ENTERED) {
            hadWorld = true;
            STATE.markWorldJoined(at);
            logResolvedMode();
            return;
        }
        // Same teardown as the tick path; setting hadWorld to false here stops the next tick
        // without a world from repeating it.
        if (event.type() == GameEventType.WORLD_EXITED) {
            logSummary();
            WorldAppearanceRenderer.removeActiveAppearance("world_left");
            logModeResetForWorldLeft();
            STATE.resetSession();
            hadWorld = false;
            Log.info("natural_appearance_state_reset reason=world_left");
            return;
        }
        // Any dimension change removes a visible appearance; only a target exactly equal to
        // "minecraft:overworld" counts as a return, and a missing detail counts as not returning.
        if (event.type() == GameEventType.DIMENSION_CHANGED) {
            WorldAppearanceRenderer.removeActiveAppearance("dimension_changed");
            boolean returnedToOverworld = "minecraft:overworld".equals(event.details().get("to_dimension"));
            STATE.markDimensionChanged(at, returnedToOverworld);
            if (returnedToOverworld && STATE.mode() != NaturalAppearanceMode.OFF) {
                evaluate(NaturalAppearanceSource.OVERWORLD_RETURNED, at);
            }
            return;
        }
        // Sleep end is recorded even in OFF mode; only the evaluation depends on the mode.
        if (event.type() == GameEventType.SLEEP_FINISHED) {
            STATE.markSleepFinished(at);
            Log.info("sleep_exited grace_period_seconds={} modifier_window_seconds={}", settings.sleepFinishGracePeriod().toSeconds(), settings.sleepFinishModifierWindow().toSeconds());
            if (STATE.mode() != NaturalAppearanceMode.OFF) {
                evaluate(NaturalAppearanceSource.SLEEP_FINISHED, at);
            }
            return;
        }
        if (event.type() == GameEventType.WEATHER_CHANGED) {
            if (STATE.mode() != NaturalAppearanceMode.OFF) {
                evaluate(NaturalAppearanceSource.WEATHER_CHANGED, at);
            }
            return;
        }
        // Only transitions into or out of night trigger an evaluation; a missing phase detail
        // defaults to an empty string, which never matches.
        if (event.type() == GameEventType.TIME_OF_DAY_CHANGED) {
            String from = event.details().getOrDefault("from_phase", "");
            String to = event.details().getOrDefault("to_phase", "");
            if (STATE.mode() != NaturalAppearanceMode.OFF && ("night".equals(to) || "night".equals(from))) {
                evaluate(NaturalAppearanceSource.TIME_OF_DAY_CHANGED, at);
            }
            return;
        }
        // Distance accumulates in every mode; e.g. with a 64-block threshold, 60 stored plus a
        // 5-block delta reaches 65, the counter is cleared and one evaluation runs.
        if (event.type() == GameEventType.DISTANCE_TRAVELED) {
            STATE.addDistance(parseDouble(event.details().get("delta_blocks")));
            if (STATE.mode() != NaturalAppearanceMode.OFF && STATE.distanceSinceEvaluationBlocks() >= settings.distanceEvaluationBlocks()) {
                // Cleared before evaluating so one threshold crossing starts exactly one
                // evaluation.
                STATE.clearDistanceSinceEvaluation();
                evaluate(NaturalAppearanceSource.DISTANCE_TRAVELED, at);
            }
            return;
        }
        // Only removals of natural appearances with reason gaze_confirmed or duration_expired are
        // counted; every other source or reason is ignored.
        if (event.type() == GameEventType.APPEARANCE_REMOVED) {
            if ("natural".equals(event.details().get("source")) && "gaze_confirmed".equals(event.details().get("reason"))) {
                STATE.metrics().recordNaturalRemovedByGaze();
            } else if ("natural".equals(event.details().get("source")) && "duration_expired".equals(event.details().get("reason"))) {
                STATE.metrics().recordNaturalRemovedByDuration();
            }
        }
    }

    /**
     * Event and tick paths never force the chance.
     */
    private static NaturalAppearanceDecision evaluate(NaturalAppearanceSource source, Instant now) {
        return evaluate(source, now, false);
    }

    /**
     * Runs one evaluation end to end: tagging it with an id, asking the director, logging the
     * result and executing it when ACTIVE.
     */
    private static NaturalAppearanceDecision evaluate(NaturalAppearanceSource source, Instant now, boolean forceChance) {
        ensureSessionStarted(now);
        long evaluationId = STATE.nextEvaluationId();
        if (forceChance) {
            Log.info("natural_appearance_evaluation_started source={} debug_override=force_chance evaluation_id={}", source.id(), evaluationId);
        } else {
            Log.info("natural_appearance_evaluation_started source={} evaluation_id={}", source.id(), evaluationId);
        }

        // The context is built once, before the director runs, so every policy check sees the same
        // snapshot.
        NaturalAppearanceContext context = buildContext(now);
        // One-element array lets the resolver lambda pass the accepted placement back out; it
        // stays null if the director never calls the resolver or placement is rejected.
        PlacementAccepted[] acceptedPlacement = new PlacementAccepted[1];
        // The resolver searches with the director's Random; a rejection records the per-attempt
        // reasons and returns invalid, and an acceptance keeps the full placement and returns only
        // its formatted position.
        NaturalPlacementResolver resolver = random -> {
            // The player and level are read when the director calls the resolver, not when the
            // lambda is created.
            PlacementResult placement = WorldAppearancePlacement.findDistant(Minecraft.getInstance().player, Minecraft.getInstance().level, random);
            if (placement.accepted().isEmpty()) {
                recordPlacementRejections(placement);
                return NaturalPlacementResult.invalid();
            }
            acceptedPlacement[0] = placement.accepted().orElseThrow();
            PlacementPosition position = acceptedPlacement[0].position();
            return NaturalPlacementResult.valid(formatPosition(position));
        };

        NaturalAppearanceDecision decision = forceChance
            ? director.evaluateWithForcedChance(source, context, resolver)
            : director.evaluate(source, context, resolver);
        logFinished(evaluationId, decision, forceChance);
        // Receives whatever the resolver captured, which may be null even when the decision would
        // spawn.
        executeActiveIfNeeded(evaluationId, decision, acceptedPlacement[0], now);
        return decision;
    }

    /**
     * Tolerates a missing level or player: every flag then falls back to false, the dimension to
     * "unknown" and the weather to UNKNOWN.
     */
    private static NaturalAppearanceContext buildContext(Instant now) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        String dimension = level == null ? "unknown" : level.dimension().identifier().toString();
        boolean playerValid = player != null && !player.isRemoved();
        // The world is ready only if the chunk holding the player is loaded; block coordinates
        // shift to chunk coordinates, e.g. x=33 gives chunk 2 and x=-1 gives chunk -1.
        boolean worldReady = level != null
            && player != null
            && level.hasChunk(
                SectionPos.blockToSectionCoord(player.getBlockX()),
                SectionPos.blockToSectionCoord(player.getBlockZ())
            );
        // Session start and world join fall back to now when absent, while the respawn, dimension,
        // overworld-return and sleep times are null when never recorded.
        return new NaturalAppearanceContext(
            now,
            level != null,
            playerValid,
            dimension,
            player != null && player.isDeadOrDying(),
            player != null && player.isSpectator(),
            player != null && player.isSleeping(),
            WorldAppearanceRenderer.hasActiveAppearance(),
            worldReady,
            STATE.sessionStartedAt().orElse(now),
            STATE.worldJoinedAt().orElse(now),
            STATE.respawnedAt().orElse(null),
            STATE.dimensionChangedAt().orElse(null),
            STATE.returnedToOverworldAt().orElse(null),
            STATE.sleepFinishedAt().orElse(null),
            weather(level),
            timeOfDay(level),
            STATE.distanceSinceWouldSpawnBlocks()
        );
    }

    /**
     * Calls markWorldJoined whenever STATE reports no session start, so ticks and evaluations
     * still get timing when no WORLD_ENTERED event arrived.
     */
    private static void ensureSessionStarted(Instant now) {
        if (STATE.sessionStartedAt().isEmpty()) {
            STATE.markWorldJoined(now);
        }
    }

    private static WeatherState weather(ClientLevel level) {
        if (level == null) {
            return WeatherState.UNKNOWN;
        }
        // Thunder is checked before rain, so a thundering world reports THUNDER, not RAIN.
        if (level.isThundering()) {
            return WeatherState.THUNDER;
        }
        if (level.isRaining()) {
            return WeatherState.RAIN;
        }
        return WeatherState.CLEAR;
    }

    /**
     * Phase comes from the overworld clock ticks; a missing level yields null, not a phase.
     */
    private static TimeOfDayPhase timeOfDay(ClientLevel level) {
        return level == null ? null : TimeOfDayPhase.fromTicks(level.getOverworldClockTime());
    }

    /**
     * Picks one of three log shapes: with chance, roll, position and cooldown when it would spawn;
     * with no chance or roll when the chance is NaN; otherwise with chance and roll.
     */
    private static void logFinished(long evaluationId, NaturalAppearanceDecision decision, boolean forceChance) {
        // The debug marker is appended straight after the roll, or after the reason in the NaN
        // shape.
        String debugOverride = forceChance ? " debug_override=force_chance" : "";
        if (decision.wouldSpawn()) {
            Log.info(
                "natural_appearance_evaluation_finished evaluation_id={} decision={} reason={} chance={} roll={}{} would_spawn=true position={} cooldown_minutes={}",
                evaluationId,
                decision.decision().id(),
                decision.reason().id(),
                formatChance(decision.chance()),
                formatRoll(decision),
                debugOverride,
                decision.placementPositionText().orElse("unknown"),
                formatDouble(decision.cooldownDuration().toMillis() / 60000.0)
            );
        } else if (Double.isNaN(decision.chance())) {
            Log.info(
                "natural_appearance_evaluation_finished evaluation_id={} decision={} reason={}{} would_spawn=false",
                evaluationId,
                decision.decision().id(),
                decision.reason().id(),
                debugOverride
            );
        } else {
            Log.info(
                "natural_appearance_evaluation_finished evaluation_id={} decision={} reason={} chance={} roll={}{} would_spawn=false",
                evaluationId,
                decision.decision().id(),
                decision.reason().id(),
                formatChance(decision.chance()),
                formatRoll(decision),
                debugOverride
            );
        }
    }

    /**
     * Only ACTIVE mode with a positive decision goes further; in simulation the decision is logged
     * and nothing is shown.
     */
    private static void executeActiveIfNeeded(long evaluationId, NaturalAppearanceDecision decision, PlacementAccepted acceptedPlacement, Instant now) {
        if (STATE.mode() != NaturalAppearanceMode.ACTIVE || !decision.wouldSpawn()) {
            return;
        }
        // A positive decision without a captured placement is recorded as a failure and no
        // cooldown is started.
        if (acceptedPlacement == null) {
            STATE.metrics().recordExecutionFailed();
            Log.info("natural_appearance_execution_finished evaluation_id={} result=failed reason={} cooldown_started=false", evaluationId, "execution_failed");
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        // The player or level may be gone by the time the decision is executed; that also counts
        // as a failure.
        if (player == null || level == null) {
            STATE.metrics().recordExecutionFailed();
            Log.info("natural_appearance_execution_finished evaluation_id={} result=failed reason={} cooldown_started=false", evaluationId, "execution_failed");
            return;
        }
        String dimension = level.dimension().identifier().toString();
        // Half a turn from the player's yaw, e.g. yaw 30 gives 210, so the figure faces back along
        // the player's view direction.
        float bodyYaw = player.getYRot() + 180.0f;
        WorldAppearancePlacementResult rendererPlacement = WorldAppearancePlacementResult.from(acceptedPlacement, bodyYaw, dimension);
        Log.info(
            "natural_appearance_execution_started evaluation_id={} type={} position={} mode=active horizontal_distance={} vertical_difference={} angle={} block_light={} sky_light={} duration_ms={}",
            evaluationId,
            AppearanceVisualType.DISTANT_SILHOUETTE.id(),
            formatPosition(acceptedPlacement.position()),
            formatDouble(acceptedPlacement.horizontalDistance()),
            formatDouble(acceptedPlacement.verticalDifference()),
            formatDouble(acceptedPlacement.angleDegrees()),
            acceptedPlacement.blockLight(),
            acceptedPlacement.skyLight(),
            settings.appearanceDuration().toMillis()
        );
        // Counted before execution, so started equals completed plus the failures recorded after
        // this point.
        STATE.metrics().recordExecutionStarted();
        // The supplier sends the visual request and reports success when a request handle comes
        // back; execute gets the decision, STATE and the evaluation time.
        NaturalAppearanceExecutionResult result = NaturalAppearanceExecution.execute(
            evaluationId,
            decision,
            STATE,
            now,
            () -> ClientVisualRequests.requestDistantSilhouetteAt(player.getUUID(), dimension, rendererPlacement, settings.appearanceDuration().toMillis(), "natural").isPresent()
        );
        // The cooldown end is read from STATE after execute returns, so the log shows what
        // execution recorded.
        if (result.completed()) {
            STATE.metrics().recordExecutionCompleted();
            STATE.metrics().recordNaturalSpawned();
            Log.info(
                "natural_appearance_cooldown_started duration_minutes={} trigger=successful_spawn cooldown_until={}",
                formatDouble(decision.cooldownDuration().toMillis() / 60000.0),
                STATE.cooldownUntil().map(Instant::toString).orElse("unknown")
            );
            Log.info(
                "natural_appearance_execution_finished evaluation_id={} result=completed cooldown_minutes={}",
                evaluationId,
                formatDouble(decision.cooldownDuration().toMillis() / 60000.0)
            );
        } else {
            // A failed execution logs its own reason and states that no cooldown was started.
            STATE.metrics().recordExecutionFailed();
            Log.info(
                "natural_appearance_execution_finished evaluation_id={} result=failed reason={} cooldown_started=false",
                evaluationId,
                result.reason().id()
            );
        }
    }

    /**
     * Writes one summary line at world departure; a session with no evaluations writes nothing.
     */
    private static void logSummary() {
        NaturalAppearanceMetrics metrics = STATE.metrics();
        if (metrics.evaluations() == 0) {
            return;
        }
        Instant now = Instant.now();
        Duration sessionDuration = STATE.sessionStartedAt().map(start -> Duration.between(start, now)).orElse(Duration.ZERO);
        Log.info(
            "natural_appearance_session_summary session_duration={} enabled={} configured_mode={} effective_mode={} evaluations_total={} evaluations_eligible={} warmup_rejections={} cooldown_rejections={} hourly_limit_rejections={} session_limit_rejections={} chance_failures={} policy_positive={} forced_positive={} placement_requests={} placement_accepted={} placement_cancelled={} retry_backoff_rejections={} placement_retry_backoff_started={} simulated_appearances={} real_spawns={} removals={} removed_by_gaze={} removed_by_duration={} execution_started={} execution_completed={} execution_failed={} average_spawn_interval={} minimum_spawn_interval={} maximum_spawn_interval={} appearances_per_hour={} max_per_hour={} max_per_session={} by_source={} rejections_by_reason={} placement_rejections={}",
            durationText(sessionDuration),
            settings.naturalAppearancesEnabled(),
            modeText(STATE.configuredMode()),
            modeText(STATE.mode()),
            metrics.evaluations(),
            metrics.evaluationsEligible(),
            metrics.warmupRejections(),
            metrics.cooldownRejections(),
            metrics.hourlyLimitRejections(),
            metrics.sessionLimitRejections(),
            metrics.chanceFailed(),
            metrics.policyPositive(),
            metrics.forcedPositive(),
            metrics.placementAttempted(),
            metrics.placementSucceeded(),
            metrics.placementFailed(),
            metrics.retryBackoffRejections(),
            metrics.placementRetryBackoffStarted(),
            metrics.appearancesSimulated(),
            metrics.naturalSpawned(),
            metrics.removals(),
            metrics.naturalRemovedByGaze(),
            metrics.naturalRemovedByDuration(),
            metrics.executionStarted(),
            metrics.executionCompleted(),
            metrics.executionFailed(),
            formatDouble(metrics.averageIntervalSeconds()),
            metrics.minimumIntervalSeconds(),
            metrics.maximumIntervalSeconds(),
            formatDouble(metrics.appearancesPerHour(sessionDuration)),
            settings.maximumAppearancesPerHour(),
            settings.maximumAppearancesPerSession(),
            formatMap(metrics.evaluationsBySource()),
            formatMap(metrics.rejectionsByReason()),
            formatMap(metrics.placementRejectionsByReason())
        );
    }

    /**
     * With no individual attempts a single aggregate reason is counted; otherwise each attempt
     * that carries a rejection adds one count and attempts without one add none.
     */
    private static void recordPlacementRejections(PlacementResult placement) {
        if (placement.attempts().isEmpty()) {
            STATE.metrics().recordPlacementRejection(placement.reasonOrNoValidCandidate().id());
            return;
        }
        for (PlacementAttempt attempt : placement.attempts()) {
            attempt.rejection().ifPresent(reason -> STATE.metrics().recordPlacementRejection(reason.id()));
        }
    }

    /**
     * Must run before resetSession: it logs the effective mode as previous and the configured mode
     * as current while the override still exists.
     */
    private static void logModeResetForWorldLeft() {
        if (STATE.debugOverride().isPresent()) {
            Log.info("natural_appearance_mode_override_cleared previous={} current={} reason=world_left", modeText(STATE.mode()), modeText(STATE.configuredMode()));
        }
    }

    private static void logResolvedMode() {
        Log.info("natural_appearance_mode_resolved configured={} override={} effective={}", modeText(STATE.configuredMode()), STATE.debugOverride().map(NaturalAppearanceClientDirector::modeText).orElse("none"), modeText(STATE.mode()));
    }

    /**
     * A missing or unparsable value becomes 0.0, so that distance event adds nothing to the
     * counter.
     */
    private static double parseDouble(String value) {
        if (value == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0.0;
        }
    }

    /**
     * Two decimals with ROOT locale, e.g. "10.50,64.00,-3.25".
     */
    private static String formatPosition(PlacementPosition position) {
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", position.x(), position.y(), position.z());
    }

    private static String formatChance(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /**
     * A forced decision prints "forced" instead of a roll value.
     */
    private static String formatRoll(NaturalAppearanceDecision decision) {
        if (decision.chanceForced()) {
            return "forced";
        }
        return formatChance(decision.roll());
    }

    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Lowercase enum name, e.g. SIMULATION gives "simulation".
     */
    private static String modeText(NaturalAppearanceMode mode) {
        return mode.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Truncates to whole seconds and clamps negatives to zero, e.g. 90.9 s gives "90s" and -5 s
     * gives "0s".
     */
    private static String durationText(Duration duration) {
        long seconds = Math.max(0, duration.toSeconds());
        return seconds + "s";
    }

    /**
     * Renders counts in the map's own iteration order as "{a=3,b=1}", with an empty map as "{}".
     */
    private static String formatMap(Map<?, Long> values) {
        if (values.isEmpty()) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<?, Long> entry : values.entrySet()) {
            if (!first) {
                builder.append(',');
            }
            builder.append(mapKeyText(entry.getKey())).append('=').append(entry.getValue());
            first = false;
        }
        return builder.append('}').toString();
    }

    /**
     * Source and rejection-reason keys print their ids; any other key uses String.valueOf, so a
     * null key prints "null".
     */
    private static String mapKeyText(Object key) {
        if (key instanceof NaturalAppearanceSource source) {
            return source.id();
        }
        if (key instanceof NaturalAppearanceRejectionReason reason) {
            return reason.id();
        }
        return String.valueOf(key);
    }
}
