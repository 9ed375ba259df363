/*
 * Watches a spawned appearance from the player's point of view on the client and starts a delayed
 * reaction once the player's gaze on it is confirmed. Game events from the mod bus start and end
 * observation sessions in a shared tracker. At the end of each client tick, the code builds a
 * context (camera, dimension, chunk, line of sight to three heights) and hands it to the tracker.
 * The tracker's events are logged, and each GAZE_CONFIRMED schedules a reaction in the reaction
 * controller. All state is static, so register must run before anything is observed, and
 * applySettings feeds the same settings to both the tracker and the controller.
 */
package com.pelmenex.herobrineimmersion.client.observation;

import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationContext;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationEvent;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationEventType;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationLossReason;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationPoint;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationResult;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationSessionMetrics;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationStart;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationState;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationSummary;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationTracker;
import com.pelmenex.herobrineimmersion.appearance.observation.AppearanceObservationVector;
import com.pelmenex.herobrineimmersion.appearance.reaction.AppearanceReactionCancelReason;
import com.pelmenex.herobrineimmersion.appearance.reaction.AppearanceReactionController;
import com.pelmenex.herobrineimmersion.appearance.reaction.AppearanceReactionEventType;
import com.pelmenex.herobrineimmersion.appearance.reaction.AppearanceReactionRequest;
import com.pelmenex.herobrineimmersion.appearance.reaction.AppearanceReactionResult;
import com.pelmenex.herobrineimmersion.client.visual.ClientVisualRequests;
import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;
import com.pelmenex.herobrineimmersion.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder, so the constructor is private and every handler shares the same tracker and
 * controller.
 */
public final class AppearanceObservationClientTracker {
	/**
	 * Holds the active appearance, its per-tick observation state and the session totals reported
	 * by statusComponent and metrics.
	 */
	private static final AppearanceObservationTracker TRACKER = new AppearanceObservationTracker();
	private static final AppearanceReactionController REACTIONS = new AppearanceReactionController();
	/**
	 * Read here only to log the attention cone, so it must stay in step with what applySettings
	 * gives the tracker.
	 */
	private static NaturalAppearanceSettings settings = NaturalAppearanceSettings.defaults();
	/**
	 * Guarded by the synchronized register so the bus listener and tick callback are added only
	 * once.
	 */
	private static boolean registered;

	private AppearanceObservationClientTracker() {
	}

	/**
	 * A second call returns at once; without the flag each game event and tick would be handled
	 * once per call.
	 */
	public static synchronized void register() {
		if (registered) {
			return;
		}
		registered = true;
		ModEventBus.listen(AppearanceObservationClientTracker::onGameEvent);
		ClientTickEvents.END_CLIENT_TICK.register(AppearanceObservationClientTracker::onClientTick);
		Log.debug("Appearance observation tracker ready");
	}

	/**
	 * With no active appearance it reports only session totals; otherwise it reports the live
	 * per-appearance state joined with the reaction controller's state. Locale.ROOT keeps decimals
	 * and numbers in one format whatever the user's locale.
	 */
	public static Component statusComponent() {
		var active = TRACKER.activeStart();
		if (active.isEmpty()) {
			AppearanceObservationSessionMetrics session = TRACKER.sessionMetrics();
			return Component.literal(String.format(
					Locale.ROOT,
					"HHI observation status active=false appearances_tracked=%d appearances_visible=%d gaze_confirmed=%d removed_by_gaze=%d removed_by_duration=%d never_visible=%d average_time_to_gaze_ms=%d",
					session.appearancesTracked(),
					session.appearancesVisible(),
					session.appearancesGazeConfirmed(),
					session.appearancesRemovedByGaze(),
					session.appearancesRemovedByDuration(),
					session.appearancesNeverSeen(),
					session.averageTimeToGazeMs()
			));
		}
		AppearanceObservationStart appearance = active.get();
		return Component.literal(String.format(
				Locale.ROOT,
				"HHI observation status active=true appearance_id=%s source=%s position=%s state=%s visible=%s target_point=%s angle_degrees=%s attention_ticks=%d gaze_confirmed=%s reaction_scheduled=%s reaction_remaining_ticks=%d reaction_reason=%s remaining_ms=%d",
				appearance.appearanceId(),
				appearance.source(),
				formatPosition(appearance.position()),
				TRACKER.currentState().map(AppearanceObservationState::id).orElse("none"),
				TRACKER.currentVisible(),
				TRACKER.currentTargetPoint().map(AppearanceObservationPoint::id).orElse("none"),
				TRACKER.currentAngleDegrees().map(AppearanceObservationClientTracker::formatDouble).orElse("none"),
				TRACKER.currentAttentionTicks(),
				TRACKER.currentGazeConfirmed(),
				REACTIONS.active(),
				REACTIONS.remainingTicks(),
				REACTIONS.activeReason(),
				TRACKER.activeRemainingMs()
		));
	}

	public static AppearanceObservationSessionMetrics metrics() {
		return TRACKER.sessionMetrics();
	}

	/**
	 * Replaces the local copy first, then pushes the same object to the tracker and the controller
	 * so all three read identical values.
	 */
	public static void applySettings(NaturalAppearanceSettings loadedSettings) {
		settings = loadedSettings;
		TRACKER.applySettings(loadedSettings);
		REACTIONS.applySettings(loadedSettings);
	}

	/**
	 * World exit and dimension change cancel the reaction before closing the observation, so the
	 * cancel line is logged before the summary. Event types not listed here are ignored.
	 */
	private static void onGameEvent(GameEvent event) {
		if (event.type() == GameEventType.APPEARANCE_SPAWNED) {
			startObservation(event);
			return;
		}
		if (event.type() == GameEventType.APPEARANCE_REMOVED) {
			finishObservation(event);
			return;
		}
		if (event.type() == GameEventType.WORLD_EXITED) {
			logReactionResult(REACTIONS.cancel(AppearanceReactionCancelReason.WORLD_LEFT));
			TRACKER.finishActive("world_left").ifPresent(AppearanceObservationClientTracker::logSummary);
			return;
		}
		if (event.type() == GameEventType.DIMENSION_CHANGED) {
			logReactionResult(REACTIONS.cancel(AppearanceReactionCancelReason.DIMENSION_CHANGED));
			TRACKER.finishActive("dimension_changed").ifPresent(AppearanceObservationClientTracker::logSummary);
		}
	}

	/**
	 * Every field is read from string details: a missing id gets a fresh random UUID, a missing or
	 * malformed position becomes the origin and a missing or non-numeric duration becomes 0. A
	 * present id must be in UUID text form, since UUID.fromString rejects anything else.
	 */
	private static void startObservation(GameEvent event) {
		Map<String, String> details = event.details();
		AppearanceObservationStart appearance = new AppearanceObservationStart(
				UUID.fromString(details.getOrDefault("appearance_id", UUID.randomUUID().toString())),
				details.getOrDefault("type", "unknown"),
				details.getOrDefault("render_space", "unknown"),
				details.getOrDefault("source", "unknown"),
				details.getOrDefault("dimension", "unknown"),
				parsePosition(details.get("position")),
				parseLong(details.get("duration_ms"))
		);
		// When the tracker declines the start, nothing is logged and the tick loop sees no new
		// appearance.
		if (!TRACKER.start(appearance)) {
			return;
		}

		Log.info(
				"appearance_observation_started appearance_id={} type={} source={} position={}",
				appearance.appearanceId(),
				appearance.type(),
				appearance.source(),
				formatPosition(appearance.position())
		);
	}

	/**
	 * The reason defaults to "appearance_removed". Without an id, whatever is active is closed;
	 * with an id, only the reaction and observation matching it are closed.
	 */
	private static void finishObservation(GameEvent event) {
		String rawAppearanceId = event.details().get("appearance_id");
		String reason = event.details().getOrDefault("reason", "appearance_removed");
		if (rawAppearanceId == null || rawAppearanceId.isBlank()) {
			logReactionResult(cancelReactionForRemoval(reason));
			TRACKER.finishActive(reason).ifPresent(AppearanceObservationClientTracker::logSummary);
			return;
		}

		// The reaction is resolved before the tracker finishes, so the reaction line precedes the
		// summary in the log.
		UUID appearanceId = UUID.fromString(rawAppearanceId);
		logReactionResult(completeOrCancelReaction(appearanceId, reason));
		TRACKER.finish(appearanceId, reason).ifPresent(AppearanceObservationClientTracker::logSummary);
	}

	/**
	 * Runs after every client tick. An active reaction is advanced first, and when it requests
	 * removal on this tick, the observation is not evaluated. Events are logged in the order the
	 * tracker returns them, and each GAZE_CONFIRMED among them schedules a reaction.
	 */
	private static void onClientTick(Minecraft client) {
		if (REACTIONS.active() && advanceReaction(client)) {
			return;
		}

		if (!TRACKER.active()) {
			return;
		}

		AppearanceObservationContext context = buildContext(client);
		AppearanceObservationResult result = TRACKER.evaluate(context);
		for (AppearanceObservationEvent event : result.events()) {
			logEvent(event);
			if (event.type() == AppearanceObservationEventType.GAZE_CONFIRMED) {
				scheduleGazeReaction();
			}
		}
	}

	/**
	 * The context is invalid when the world or player is missing or no observation is active; the
	 * id passed is then null. It returns true only when the controller asks for removal, and
	 * orElseThrow relies on such a result always carrying an id. If the silhouette removal reports
	 * false, the reaction is cancelled as APPEARANCE_REMOVED, yet the tick still counts as
	 * handled.
	 */
	private static boolean advanceReaction(Minecraft client) {
		Optional<AppearanceObservationStart> active = TRACKER.activeStart();
		boolean contextValid = client.level != null
				&& client.player != null
				&& active.isPresent();
		AppearanceReactionResult result = REACTIONS.tick(
				active.map(AppearanceObservationStart::appearanceId).orElse(null),
				contextValid
		);
		logReactionResult(result);

		if (!result.removalRequested()) {
			return false;
		}

		UUID appearanceId = result.appearanceIdOrEmpty().orElseThrow();
		boolean removed = ClientVisualRequests.removeDistantSilhouette(appearanceId, AppearanceReactionController.GAZE_REMOVAL_REASON);
		if (!removed) {
			logReactionResult(REACTIONS.cancel(AppearanceReactionCancelReason.APPEARANCE_REMOVED));
		}
		return true;
	}

	/**
	 * Builds the request from the tracker's active appearance, with the controller's own
	 * configured delay. The result, which may be an ignore or a change, is logged the same way as
	 * any other.
	 */
	private static void scheduleGazeReaction() {
		Optional<AppearanceObservationStart> active = TRACKER.activeStart();
		if (active.isEmpty()) {
			return;
		}
		AppearanceObservationStart appearance = active.get();
		AppearanceReactionResult result = REACTIONS.schedule(new AppearanceReactionRequest(
				appearance.appearanceId(),
				appearance.type(),
				appearance.renderSpace(),
				appearance.source(),
				AppearanceReactionController.GAZE_TRIGGER,
				REACTIONS.gazeReactionDelayTicks()
		));
		logReactionResult(result);
	}

	/**
	 * With no active appearance the position falls back to the origin. A missing world or player
	 * yields a context whose flags record which one is absent.
	 */
	private static AppearanceObservationContext buildContext(Minecraft client) {
		Optional<AppearanceObservationStart> active = TRACKER.activeStart();
		AppearanceObservationVector appearancePosition = active
				.map(AppearanceObservationStart::position)
				.orElse(new AppearanceObservationVector(0.0D, 0.0D, 0.0D));
		ClientLevel level = client.level;
		if (level == null) {
			return invalidContext(appearancePosition, false, true);
		}
		if (client.player == null) {
			return invalidContext(appearancePosition, true, false);
		}
		// Compared as the identifier string recorded at spawn; with no active appearance,
		// sameDimension is false.
		String currentDimension = level.dimension().identifier().toString();
		boolean sameDimension = active.map(value -> value.dimension().equals(currentDimension)).orElse(false);
		// The chunk check floors each coordinate and shifts by 4, for example x 37.9 gives block
		// 37, then chunk 2.
		boolean loadedChunk = level.hasChunk(
				SectionPos.blockToSectionCoord(appearancePosition.x()),
				SectionPos.blockToSectionCoord(appearancePosition.z())
		);

		// Eye position is the ray origin, and the view vector at partial tick 1.0 gives the look
		// direction for this tick.
		Vec3 cameraPos = client.player.getEyePosition();
		Vec3 cameraDir = client.player.getViewVector(1.0F);
		AppearanceObservationVector cameraPosition = vector(cameraPos);
		AppearanceObservationVector cameraDirection = vector(cameraDir);

		return new AppearanceObservationContext(
				true,
				true,
				sameDimension,
				loadedChunk,
				cameraPosition,
				cameraDirection,
				appearancePosition,
				hasLineOfSight(level, client.player, cameraPos, point(appearancePosition, AppearanceObservationPoint.HEAD)),
				hasLineOfSight(level, client.player, cameraPos, point(appearancePosition, AppearanceObservationPoint.TORSO)),
				hasLineOfSight(level, client.player, cameraPos, point(appearancePosition, AppearanceObservationPoint.LOWER_TORSO))
		);
	}

	/**
	 * Reports the appearance as outside the dimension, in an unloaded chunk and out of sight at
	 * every point, with a fixed camera at the origin and a unit direction along +z.
	 */
	private static AppearanceObservationContext invalidContext(
			AppearanceObservationVector appearancePosition,
			boolean hasWorld,
			boolean hasPlayer
	) {
		return new AppearanceObservationContext(
				hasWorld,
				hasPlayer,
				false,
				false,
				new AppearanceObservationVector(0.0D, 0.0D, 0.0D),
				new AppearanceObservationVector(0.0D, 0.0D, 1.0D),
				appearancePosition,
				false,
				false,
				false
		);
	}

	/**
	 * The ray tests block collision shapes and ignores fluids, so water or lava between the eye
	 * and the target never blocks sight. A miss means nothing lies in the way.
	 */
	private static boolean hasLineOfSight(ClientLevel level, Entity source, Vec3 eyePos, Vec3 target) {
		BlockHitResult hit = level.clip(new ClipContext(
				eyePos,
				target,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				source
		));
		if (hit.getType() == HitResult.Type.MISS) {
			return true;
		}
		BlockPos hitPos = hit.getBlockPos();
		// Any other hit, including a motion-blocking block in the target's own cell, counts as no
		// line of sight.
		BlockPos targetPos = BlockPos.containing(target.x(), target.y(), target.z());
		// A hit inside the target's own block still counts as visible when that block doesn't block motion.
		return hitPos.equals(targetPos) && !level.getBlockState(hitPos).blocksMotion();
	}

	/**
	 * Logs nothing when no observation is active, since the id comes from the tracker. A
	 * non-finite angle prints as "none". The confirmation and loss durations are fixed literals,
	 * not read from settings. Event types not matched below produce no line.
	 */
	private static void logEvent(AppearanceObservationEvent event) {
		var active = TRACKER.activeStart();
		if (active.isEmpty()) {
			return;
		}
		String appearanceId = active.get().appearanceId().toString();
		String targetPoint = event.targetPointOrEmpty().map(AppearanceObservationPoint::id).orElse("none");
		String angleDegrees = Double.isFinite(event.angleDegrees()) ? formatDouble(event.angleDegrees()) : "none";
		if (event.type() == AppearanceObservationEventType.VISIBILITY_ACQUIRED) {
			Log.info("appearance_visibility_acquired appearance_id={} target_point={} angle_degrees={}", appearanceId, targetPoint, angleDegrees);
			return;
		}
		if (event.type() == AppearanceObservationEventType.ATTENTION_ENTERED) {
			Log.info(
					"appearance_attention_entered appearance_id={} target_point={} angle_degrees={} attention_cone_degrees={}",
					appearanceId,
					targetPoint,
					angleDegrees,
					formatDouble(settings.attentionConeDegrees())
			);
			return;
		}
		if (event.type() == AppearanceObservationEventType.GAZE_CONFIRMED) {
			Log.info(
					"appearance_gaze_confirmed appearance_id={} target_point={} confirmation_ms={} angle_degrees={}",
					appearanceId,
					targetPoint,
					250L,
					angleDegrees
			);
			return;
		}
		if (event.type() == AppearanceObservationEventType.GAZE_LOST) {
			Log.info(
					"appearance_gaze_lost appearance_id={} loss_ms={} reason={}",
					appearanceId,
					150L,
					event.lossReasonOrEmpty().map(AppearanceObservationLossReason::id).orElse("unknown")
			);
			return;
		}
		if (event.type() == AppearanceObservationEventType.VISIBILITY_LOST) {
			Log.info(
					"appearance_visibility_lost appearance_id={} reason={}",
					appearanceId,
					event.lossReasonOrEmpty().map(AppearanceObservationLossReason::id).orElse("unknown")
			);
		}
	}

	/**
	 * Acts only when the controller's active reaction belongs to this appearance; otherwise it
	 * returns an unchanged result, which logReactionResult skips. Removal for the gaze removal
	 * reason completes the reaction; any other reason cancels it.
	 */
	private static AppearanceReactionResult completeOrCancelReaction(UUID appearanceId, String reason) {
		if (!REACTIONS.activeAppearanceId().map(appearanceId::equals).orElse(false)) {
			return AppearanceReactionResult.unchanged(REACTIONS.state());
		}
		if (AppearanceReactionController.GAZE_REMOVAL_REASON.equals(reason)) {
			return REACTIONS.complete(appearanceId, reason);
		}
		return cancelReactionForRemoval(reason);
	}

	/**
	 * Maps the two known reason strings to their cancel reasons; every other string, blank or
	 * unknown, cancels as APPEARANCE_REMOVED.
	 */
	private static AppearanceReactionResult cancelReactionForRemoval(String reason) {
		if ("world_left".equals(reason)) {
			return REACTIONS.cancel(AppearanceReactionCancelReason.WORLD_LEFT);
		}
		if ("dimension_changed".equals(reason)) {
			return REACTIONS.cancel(AppearanceReactionCancelReason.DIMENSION_CHANGED);
		}
		return REACTIONS.cancel(AppearanceReactionCancelReason.APPEARANCE_REMOVED);
	}

	/**
	 * Results that did not change state print nothing.
	 */
	private static void logReactionResult(AppearanceReactionResult result) {
		if (!result.changed()) {
			return;
		}

		String appearanceId = result.appearanceIdOrEmpty().map(UUID::toString).orElse("none");
		if (result.eventType() == AppearanceReactionEventType.SCHEDULED) {
			// The delay is taken from the controller's current setting rather than from the
			// result, and milliseconds are ticks times TICK_MS, so 20 ticks at 50 ms per tick
			// would log 1000.
			Log.info(
					"appearance_reaction_scheduled appearance_id={} type={} source={} trigger={} delay_ticks={} delay_ms={}",
					appearanceId,
					result.type(),
					result.source(),
					result.trigger(),
					REACTIONS.gazeReactionDelayTicks(),
					REACTIONS.gazeReactionDelayTicks() * AppearanceReactionController.TICK_MS
			);
			return;
		}

		if (result.eventType() == AppearanceReactionEventType.EXECUTED) {
			Log.info("appearance_reaction_executed appearance_id={} trigger={} elapsed_ticks={}", appearanceId, result.trigger(), result.elapsedTicks());
			return;
		}

		if (result.eventType() == AppearanceReactionEventType.COMPLETED) {
			Log.info("appearance_reaction_completed appearance_id={} result=removed reason={}", appearanceId, result.reason());
			return;
		}

		if (result.eventType() == AppearanceReactionEventType.CANCELLED) {
			Log.info("appearance_reaction_cancelled appearance_id={} reason={}", appearanceId, result.reason());
			return;
		}

		if (result.eventType() == AppearanceReactionEventType.IGNORED) {
			Log.info("appearance_reaction_ignored appearance_id={} reason={}", appearanceId, result.reason());
		}
	}

	/**
	 * A null most-observed point and a non-finite minimum angle both print as "none".
	 */
	private static void logSummary(AppearanceObservationSummary summary) {
		Log.info(
				"appearance_observation_summary appearance_id={} visible_ticks={} attention_ticks={} gaze_confirmed={} gaze_confirmed_after_ms={} gaze_lost_count={} final_removal_reason={} most_observed_point={} min_angle_degrees={}",
				summary.appearanceId(),
				summary.visibleTicks(),
				summary.attentionTicks(),
				summary.gazeConfirmed(),
				summary.gazeConfirmedAfterMs(),
				summary.gazeLostCount(),
				summary.finalRemovalReason(),
				summary.mostObservedPoint() == null ? "none" : summary.mostObservedPoint().id(),
				Double.isFinite(summary.minimumAngleDegrees()) ? formatDouble(summary.minimumAngleDegrees()) : "none"
		);
	}

	/**
	 * Shifts only the height by the point's offset, so all three sight targets share the
	 * appearance's x and z.
	 */
	private static Vec3 point(AppearanceObservationVector position, AppearanceObservationPoint point) {
		return new Vec3(position.x(), position.y() + point.yOffset(), position.z());
	}

	private static AppearanceObservationVector vector(Vec3 source) {
		return new AppearanceObservationVector(source.x(), source.y(), source.z());
	}

	/**
	 * Expects "x,y,z". Blank input or any other part count gives the origin, while each bad part
	 * becomes 0 on its own: "10.5, 64 ,abc" gives (10.5, 64, 0) and "1,2" gives the origin.
	 */
	private static AppearanceObservationVector parsePosition(String raw) {
		if (raw == null || raw.isBlank()) {
			return new AppearanceObservationVector(0.0D, 0.0D, 0.0D);
		}
		String[] parts = raw.split(",");
		if (parts.length != 3) {
			return new AppearanceObservationVector(0.0D, 0.0D, 0.0D);
		}
		return new AppearanceObservationVector(parseDouble(parts[0]), parseDouble(parts[1]), parseDouble(parts[2]));
	}

	/**
	 * Null or non-numeric input gives 0. Unlike parseDouble it does not trim, so " 5" also gives
	 * 0.
	 */
	private static long parseLong(String raw) {
		try {
			return raw == null ? 0L : Long.parseLong(raw);
		} catch (NumberFormatException ignored) {
			return 0L;
		}
	}

	private static double parseDouble(String raw) {
		try {
			return raw == null ? 0.0D : Double.parseDouble(raw.trim());
		} catch (NumberFormatException ignored) {
			return 0.0D;
		}
	}

	/**
	 * Two decimals with a dot separator, for example 10.5, 64, -3 becomes "10.50,64.00,-3.00".
	 */
	private static String formatPosition(AppearanceObservationVector position) {
		return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", position.x(), position.y(), position.z());
	}

	private static String formatDouble(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
