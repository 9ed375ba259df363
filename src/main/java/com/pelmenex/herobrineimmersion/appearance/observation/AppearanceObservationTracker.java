/*
 * Tracks a single world-space "distant_silhouette" appearance at a time and turns per-tick camera
 * samples into a visibility and gaze state machine. A caller begins with start, then calls
 * evaluate once per tick. Each call picks the visible point closest to the look direction and
 * updates the counters and state (not visible, peripheral, in attention cone, gaze confirmed, gaze
 * lost), returning any events raised that tick. finish or finishActive freezes the counters into a
 * summary, records it in the session metrics and clears the active observation. Elapsed times come
 * from tick counts multiplied by TICK_MS, never from a wall clock.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class AppearanceObservationTracker {
	/**
	 * Converts tick counts to milliseconds for elapsed time and summary timestamps, so tick 40
	 * reports 2000 ms.
	 */
	public static final long TICK_MS = 50L;
	public static final double ATTENTION_CONE_DEGREES = 8.0D;
	public static final int GAZE_CONFIRMATION_TICKS = 5;
	public static final int GAZE_LOSS_CONFIRMATION_TICKS = 3;

	private final AppearanceObservationSessionMetrics sessionMetrics = new AppearanceObservationSessionMetrics();
	private NaturalAppearanceSettings settings;
	/**
	 * Null when nothing is being tracked; only one observation exists at a time.
	 */
	private ActiveObservation active;

	public AppearanceObservationTracker() {
		this(NaturalAppearanceSettings.defaults());
	}

	public AppearanceObservationTracker(final NaturalAppearanceSettings settings) {
		this.settings = Objects.requireNonNull(settings, "settings");
	}

	public void applySettings(final NaturalAppearanceSettings settings) {
		this.settings = Objects.requireNonNull(settings, "settings");
	}

	/**
	 * A rejected start returns false and leaves any current observation untouched. An accepted one
	 * replaces the current observation outright, dropping its counters without recording a
	 * summary.
	 */
	public boolean start(final AppearanceObservationStart start) {
		Objects.requireNonNull(start, "start");
		if (!"distant_silhouette".equals(start.type()) || !"world".equals(start.renderSpace())) {
			return false;
		}
		this.active = new ActiveObservation(start);
		return true;
	}

	/**
	 * Every call counts as one tick (50 ms) of the observation, so calling more or less often than
	 * once per game tick skews all reported times.
	 */
	public AppearanceObservationResult evaluate(final AppearanceObservationContext context) {
		if (this.active == null) {
			return AppearanceObservationResult.skipped();
		}
		return this.active.evaluate(context);
	}

	public Optional<AppearanceObservationSummary> finish(
		final UUID appearanceId,
		final String reason
	) {
		// A mismatched ID returns empty, so a late finish for a replaced appearance cannot close
		// the current one.
		if (this.active == null || !this.active.start.appearanceId().equals(appearanceId)) {
			return Optional.empty();
		}
		final AppearanceObservationSummary summary = this.active.summary(normalizeReason(reason));
		// Cleared before recording, so any later finish call for the same ID returns empty and the
		// summary is counted only once.
		this.active = null;
		this.sessionMetrics.record(summary);
		return Optional.of(summary);
	}

	public Optional<AppearanceObservationSummary> finishActive(final String reason) {
		if (this.active == null) {
			return Optional.empty();
		}
		return this.finish(this.active.start.appearanceId(), reason);
	}

	public boolean active() {
		return this.active != null;
	}

	public Optional<AppearanceObservationStart> activeStart() {
		return this.active == null ? Optional.empty() : Optional.of(this.active.start);
	}

	public Optional<AppearanceObservationState> currentState() {
		return this.active == null ? Optional.empty() : Optional.of(this.active.state);
	}

	public Optional<AppearanceObservationPoint> currentTargetPoint() {
		return this.active == null ? Optional.empty() : Optional.ofNullable(this.active.currentTargetPoint);
	}

	public boolean currentVisible() {
		return this.active != null && this.active.visible;
	}

	public Optional<Double> currentAngleDegrees() {
		return this.active == null || !Double.isFinite(this.active.currentAngleDegrees)
			? Optional.empty()
			: Optional.of(this.active.currentAngleDegrees);
	}

	public long currentAttentionTicks() {
		return this.active == null ? 0L : this.active.attentionStreakTicks;
	}

	public boolean currentGazeConfirmed() {
		return this.active != null && this.active.gazeConfirmed;
	}

	public long activeElapsedMs() {
		return this.active == null ? 0L : this.active.elapsedMs();
	}

	public long activeRemainingMs() {
		// Clamped at zero: with a 3000 ms duration after 70 ticks (3500 ms elapsed) this returns
		// 0, not -500.
		return this.active == null ? 0L : Math.max(0L, this.active.start.durationMs() - this.active.elapsedMs());
	}

	public AppearanceObservationSessionMetrics sessionMetrics() {
		return this.sessionMetrics;
	}

	/**
	 * Discards the active observation without a summary and resets the session metrics as well.
	 */
	public void clear() {
		this.active = null;
		this.sessionMetrics.clear();
	}

	/**
	 * Null or blank reasons become the appearance-removed id; others are trimmed and lower-cased,
	 * so " Timeout " becomes "timeout".
	 */
	private static String normalizeReason(final String reason) {
		if (reason == null || reason.isBlank()) {
			return AppearanceObservationLossReason.APPEARANCE_REMOVED.id();
		}
		return reason.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Non-static so it reads the tracker's current settings on every tick; applySettings during an
	 * observation changes the cone and tick thresholds from the next evaluate on.
	 */
	private final class ActiveObservation {
		private final AppearanceObservationStart start;
		private final EnumMap<AppearanceObservationPoint, Long> visiblePointTicks = new EnumMap<>(AppearanceObservationPoint.class);
		private AppearanceObservationState state = AppearanceObservationState.NOT_VISIBLE;
		private AppearanceObservationPoint currentTargetPoint;
		/**
		 * NaN whenever no point is visible, which currentAngleDegrees() reports as empty.
		 */
		private double currentAngleDegrees = Double.NaN;
		private long tick;
		private long visibleTicks;
		private long attentionTicks;
		private long attentionEntries;
		/**
		 * Consecutive in-cone ticks; reset to zero by any peripheral or not-visible tick.
		 */
		private long attentionStreakTicks;
		/**
		 * Consecutive ticks out of the cone after gaze confirmation; held at zero until the gaze
		 * is confirmed.
		 */
		private long lossStreakTicks;
		private long gazeLostCount;
		private Long firstVisibleTick;
		private Long gazeConfirmedTick;
		private boolean gazeConfirmed;
		private boolean visible;
		private boolean inAttention;
		/**
		 * Set when a gaze loss is confirmed and cleared on the next entry into the cone; while
		 * set, both out-of-cone paths report GAZE_LOST instead of their own state.
		 */
		private boolean lostSinceLastAttention;
		/**
		 * Stays infinite if the appearance is never seen, and the summary carries that value
		 * unchanged.
		 */
		private double minimumAngleDegrees = Double.POSITIVE_INFINITY;

		private ActiveObservation(final AppearanceObservationStart start) {
			this.start = start;
		}

		private AppearanceObservationResult evaluate(final AppearanceObservationContext context) {
			Objects.requireNonNull(context, "context");
			// Incremented before sampling, so the first evaluate is tick 1 at 50 ms. A recorded
			// tick is therefore never 0.
			this.tick++;
			final List<AppearanceObservationEvent> events = new ArrayList<>();
			final ObservationSample sample = this.sample(context);
			if (sample.visible) {
				this.applyVisibleSample(sample, events);
			} else {
				this.applyNotVisibleSample(sample.lossReason, events);
			}
			return new AppearanceObservationResult(
				true,
				this.state,
				this.visible,
				this.inAttention,
				this.gazeConfirmed,
				this.currentTargetPoint,
				this.currentAngleDegrees,
				this.attentionStreakTicks,
				sample.lossReason,
				events
			);
		}

		private ObservationSample sample(final AppearanceObservationContext context) {
			// Checked in this order, so the first failing condition decides the loss reason even
			// if later ones also fail.
			if (!context.worldValid()) {
				return ObservationSample.notVisible(AppearanceObservationLossReason.WORLD_INVALID);
			}
			if (!context.playerValid()) {
				return ObservationSample.notVisible(AppearanceObservationLossReason.PLAYER_INVALID);
			}
			if (!context.sameDimension()) {
				return ObservationSample.notVisible(AppearanceObservationLossReason.DIMENSION_CHANGED);
			}
			if (!context.chunkLoaded()) {
				return ObservationSample.notVisible(AppearanceObservationLossReason.CHUNK_UNLOADED);
			}

			// Keeps the visible point with the smallest angle to the look direction. The
			// comparison is strict, so on a tie the point earlier in enum order wins.
			ObservationSample best = null;
			for (final AppearanceObservationPoint point : AppearanceObservationPoint.values()) {
				if (!context.pointVisible(point)) {
					continue;
				}
				final AppearanceObservationVector toPoint = context.pointPosition(point).subtract(context.cameraPosition());
				final double angle = context.cameraDirection().angleDegreesTo(toPoint);
				final ObservationSample candidate = ObservationSample.visible(point, angle);
				if (best == null || candidate.angleDegrees < best.angleDegrees) {
					best = candidate;
				}
			}
			// Reaching here with no point visible means the world, player, dimension and chunk
			// were all fine, so the loss is put down to line of sight.
			return best == null
				? ObservationSample.notVisible(AppearanceObservationLossReason.BLOCKED_LINE_OF_SIGHT)
				: best;
		}

		private void applyVisibleSample(
			final ObservationSample sample,
			final List<AppearanceObservationEvent> events
		) {
			final boolean wasVisible = this.visible;
			final boolean wasInAttention = this.inAttention;
			this.visible = true;
			this.currentTargetPoint = sample.targetPoint;
			this.currentAngleDegrees = sample.angleDegrees;
			this.visibleTicks++;
			this.visiblePointTicks.merge(sample.targetPoint, 1L, Long::sum);
			if (this.firstVisibleTick == null) {
				this.firstVisibleTick = this.tick;
			}
			if (sample.angleDegrees < this.minimumAngleDegrees) {
				this.minimumAngleDegrees = sample.angleDegrees;
			}
			if (!wasVisible) {
				events.add(this.event(AppearanceObservationEventType.VISIBILITY_ACQUIRED, sample, null));
			}

			// Inclusive bound: with a cone of 8, an angle of exactly 8.0 degrees counts as
			// attention.
			this.inAttention = sample.angleDegrees <= settings.attentionConeDegrees();
			if (this.inAttention) {
				this.attentionTicks++;
				this.attentionStreakTicks++;
				// Any in-cone tick breaks a pending loss streak, so a loss needs unbroken
				// out-of-cone ticks.
				this.lossStreakTicks = 0L;
				if (!wasInAttention) {
					this.attentionEntries++;
					this.lostSinceLastAttention = false;
					events.add(this.event(AppearanceObservationEventType.ATTENTION_ENTERED, sample, null));
				}
				// With a threshold of 5, the fifth consecutive in-cone tick confirms the gaze.
				// gazeConfirmed is never reset, so GAZE_CONFIRMED fires at most once per
				// observation.
				if (!this.gazeConfirmed && this.attentionStreakTicks >= settings.gazeConfirmationTicks()) {
					this.gazeConfirmed = true;
					this.gazeConfirmedTick = this.tick;
					events.add(this.event(AppearanceObservationEventType.GAZE_CONFIRMED, sample, null));
				}
				this.state = this.gazeConfirmed
					? AppearanceObservationState.GAZE_CONFIRMED
					: AppearanceObservationState.IN_ATTENTION_CONE;
				return;
			}

			// The streak restarts on leaving the cone, so re-entering needs the full threshold
			// again. After the first confirmation, though, the state shows GAZE_CONFIRMED at once.
			this.attentionStreakTicks = 0L;
			this.handleConfirmedLoss(AppearanceObservationLossReason.LOOK_DIRECTION_CHANGED, events, sample);
			this.state = this.lostSinceLastAttention
				? AppearanceObservationState.GAZE_LOST
				: AppearanceObservationState.VISIBLE_PERIPHERAL;
		}

		private void applyNotVisibleSample(
			final AppearanceObservationLossReason reason,
			final List<AppearanceObservationEvent> events
		) {
			// Current target and angle are cleared before the events are built, so a
			// VISIBILITY_LOST event carries a null point and a NaN angle.
			final boolean wasVisible = this.visible;
			this.visible = false;
			this.inAttention = false;
			this.currentTargetPoint = null;
			this.currentAngleDegrees = Double.NaN;
			this.attentionStreakTicks = 0L;
			if (wasVisible) {
				events.add(this.event(AppearanceObservationEventType.VISIBILITY_LOST, null, reason));
			}
			this.handleConfirmedLoss(reason, events, null);
			this.state = this.lostSinceLastAttention
				? AppearanceObservationState.GAZE_LOST
				: AppearanceObservationState.NOT_VISIBLE;
		}

		private void handleConfirmedLoss(
			final AppearanceObservationLossReason reason,
			final List<AppearanceObservationEvent> events,
			final ObservationSample sample
		) {
			// Before the first confirmation, out-of-cone ticks never build a loss streak.
			if (!this.gazeConfirmed) {
				this.lossStreakTicks = 0L;
				return;
			}
			this.lossStreakTicks++;
			// With a threshold of 3, the third consecutive out-of-cone or not-visible tick after
			// confirmation emits GAZE_LOST. Further ticks emit nothing until attention is
			// re-entered, so gazeLostCount counts separate losses.
			if (!this.lostSinceLastAttention && this.lossStreakTicks >= settings.gazeLossConfirmationTicks()) {
				this.lostSinceLastAttention = true;
				this.gazeLostCount++;
				events.add(this.event(AppearanceObservationEventType.GAZE_LOST, sample, reason));
			}
		}

		private AppearanceObservationEvent event(
			final AppearanceObservationEventType type,
			final ObservationSample sample,
			final AppearanceObservationLossReason reason
		) {
			// Without a sample, the event falls back to the observation's current point and angle.
			return new AppearanceObservationEvent(
				type,
				this.tick,
				this.elapsedMs(),
				sample == null ? this.currentTargetPoint : sample.targetPoint,
				sample == null ? this.currentAngleDegrees : sample.angleDegrees,
				reason
			);
		}

		/**
		 * Timestamps are tick times 50 ms; since ticks start at 1, a 0 here always means the event
		 * never happened.
		 */
		private AppearanceObservationSummary summary(final String finalRemovalReason) {
			return new AppearanceObservationSummary(
				this.start.appearanceId(),
				this.start.type(),
				this.start.source(),
				this.tick,
				this.visibleTicks,
				this.attentionTicks,
				this.attentionEntries,
				this.gazeConfirmed,
				this.firstVisibleTick == null ? 0L : this.firstVisibleTick * TICK_MS,
				this.gazeConfirmedTick == null ? 0L : this.gazeConfirmedTick * TICK_MS,
				this.gazeLostCount,
				this.mostObservedPoint(),
				this.minimumAngleDegrees,
				finalRemovalReason
			);
		}

		/**
		 * Returns null if nothing was ever visible. The EnumMap iterates in enum order and the
		 * comparison is strict, so ties go to the earlier point.
		 */
		private AppearanceObservationPoint mostObservedPoint() {
			AppearanceObservationPoint best = null;
			long bestTicks = -1L;
			for (final var entry : this.visiblePointTicks.entrySet()) {
				if (entry.getValue() > bestTicks) {
					best = entry.getKey();
					bestTicks = entry.getValue();
				}
			}
			return best;
		}

		private long elapsedMs() {
			return this.tick * TICK_MS;
		}
	}

	/**
	 * A not-visible sample carries a NaN angle and a loss reason; a visible one carries a point,
	 * an angle and a null reason.
	 */
	private record ObservationSample(
		boolean visible,
		AppearanceObservationPoint targetPoint,
		double angleDegrees,
		AppearanceObservationLossReason lossReason
	) {
		private static ObservationSample visible(
			final AppearanceObservationPoint targetPoint,
			final double angleDegrees
		) {
			return new ObservationSample(true, targetPoint, angleDegrees, null);
		}

		private static ObservationSample notVisible(final AppearanceObservationLossReason reason) {
			return new ObservationSample(false, null, Double.NaN, reason);
		}
	}
}
