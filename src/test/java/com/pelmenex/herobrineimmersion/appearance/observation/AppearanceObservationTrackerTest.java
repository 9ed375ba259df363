/*
 * Feeds an observation tracker one context per tick and checks the states and events it derives
 * for a tracked world silhouette: visibility, entering the attention cone, gaze confirmed after an
 * unbroken streak, and loss. Finishing produces a summary and updates session-wide metrics. The
 * second test shows that a screen appearance is not tracked and that the positional flags of a
 * context can report a loss reason or a partial target point.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AppearanceObservationTrackerTest {
	/**
	 * One id is used both to start and to finish the tracked appearance.
	 */
	private static final UUID ID = UUID.randomUUID();
	private static final AppearanceObservationVector EYES = new AppearanceObservationVector(0.0D, 65.62D, 0.0D);
	/**
	 * The feet stand 20 blocks ahead of the eyes along z.
	 */
	private static final AppearanceObservationVector FEET = new AppearanceObservationVector(0.0D, 64.0D, 20.0D);

	/**
	 * Traces the streak rule: 0° and 5° are inside the attention cone and 20° is not, so two ticks
	 * at 0° broken by 20° start over, while four at 0° then one at 5° make the five in a row that
	 * confirm the gaze.
	 */
	@Test
	void gazeIsConfirmedAfterAnUnbrokenStreakAndLostAfterTheLossStreak() {
		final AppearanceObservationTracker tracker = started();
		final List<AppearanceObservationEventType> events = new ArrayList<>();

		record(tracker, looking(20.0D), events);
		record(tracker, looking(0.0D), events);
		record(tracker, looking(0.0D), events);
		record(tracker, looking(20.0D), events);
		for (int tick = 0; tick < 4; tick++) {
			record(tracker, looking(0.0D), events);
		}
		assertFalse(tracker.currentGazeConfirmed(), "a broken streak starts over");
		record(tracker, looking(5.0D), events);
		assertTrue(tracker.currentGazeConfirmed());
		assertEquals(AppearanceObservationState.GAZE_CONFIRMED, tracker.currentState().orElseThrow());

		// At 30° the silhouette is seen but out of attention; these ticks add no events.
		record(tracker, looking(30.0D), events);
		record(tracker, looking(30.0D), events);
		assertEquals(AppearanceObservationState.VISIBLE_PERIPHERAL, tracker.currentState().orElseThrow());
		// Two blocked ticks add VISIBILITY_LOST and then GAZE_LOST, the last two events in the
		// list.
		record(tracker, blocked(), events);
		record(tracker, blocked(), events);
		assertEquals(List.of(
				AppearanceObservationEventType.VISIBILITY_ACQUIRED,
				AppearanceObservationEventType.ATTENTION_ENTERED,
				AppearanceObservationEventType.ATTENTION_ENTERED,
				AppearanceObservationEventType.GAZE_CONFIRMED,
				AppearanceObservationEventType.VISIBILITY_LOST,
				AppearanceObservationEventType.GAZE_LOST), events);
		assertEquals(AppearanceObservationState.GAZE_LOST, tracker.currentState().orElseThrow());

		// The removal reason is passed in mixed case and reported lower-cased.
		final AppearanceObservationSummary summary = tracker.finish(ID, "Gaze_Confirmed").orElseThrow();
		assertEquals("gaze_confirmed", summary.finalRemovalReason());
		// Confirmation came on the ninth evaluated tick: four, then four at 0°, then one at 5°.
		assertEquals(9, summary.gazeConfirmedAfterMs() / AppearanceObservationTracker.TICK_MS);
		assertEquals(1, summary.gazeLostCount());
		// Counts the two ATTENTION_ENTERED events, one for each streak.
		assertEquals(2, summary.attentionEntries());
		assertEquals(1, tracker.sessionMetrics().appearancesRemovedByGaze());
		assertFalse(tracker.active());
	}

	@Test
	void invalidContextsAreNeverVisibleAndOnlyWorldSilhouettesAreTracked() {
		final AppearanceObservationTracker tracker = new AppearanceObservationTracker();
		// A "screen" appearance is not started, and a tracker with nothing started does not
		// evaluate.
		assertFalse(tracker.start(new AppearanceObservationStart(ID, "screen_test_image", "screen", "manual", "minecraft:overworld", FEET, 2500L)));
		assertFalse(tracker.evaluate(looking(0.0D)).evaluated());

		final AppearanceObservationTracker started = started();
		final AppearanceObservationVector forward = new AppearanceObservationVector(0.0D, 0.0D, 1.0D);
		// The third flag off reports DIMENSION_CHANGED; the fourth off, on the next line, reports
		// CHUNK_UNLOADED.
		assertEquals(AppearanceObservationLossReason.DIMENSION_CHANGED, started.evaluate(new AppearanceObservationContext(
				true, true, false, true, EYES, forward, FEET, true, true, true)).lossReason());
		assertEquals(AppearanceObservationLossReason.CHUNK_UNLOADED, started.evaluate(new AppearanceObservationContext(
				true, true, true, false, EYES, forward, FEET, true, true, true)).lossReason());
		// With the eighth and tenth flags off and the ninth on, the visible target point is the
		// torso.
		final AppearanceObservationResult torsoOnly = started.evaluate(new AppearanceObservationContext(
				true, true, true, true, EYES, forward, FEET, false, true, false));
		assertEquals(AppearanceObservationPoint.TORSO, torsoOnly.targetPoint());

		final AppearanceObservationSummary summary = started.finishActive("duration_expired").orElseThrow();
		// Only the torso tick counted as visible; the two loss ticks did not.
		assertEquals(1, summary.visibleTicks());
		assertEquals(1, started.sessionMetrics().appearancesRemovedByDuration());
		assertEquals(1, started.sessionMetrics().appearancesVisibilityAcquiredButNotConfirmed());
	}

	private static AppearanceObservationTracker started() {
		final AppearanceObservationTracker tracker = new AppearanceObservationTracker();
		// A mixed-case type of kind "world" starts tracking.
		assertTrue(tracker.start(new AppearanceObservationStart(ID, "Distant_Silhouette", "world", "natural", "minecraft:overworld", FEET, 2500L)));
		return tracker;
	}

	private static void record(
		final AppearanceObservationTracker tracker,
		final AppearanceObservationContext context,
		final List<AppearanceObservationEventType> events
	) {
		// Keeps only each event's type, in the order the tracker emitted them.
		tracker.evaluate(context).events().forEach(event -> events.add(event.type()));
	}

	/** The camera turned the given number of degrees to the side of the silhouette's head. */
	private static AppearanceObservationContext looking(final double degreesAway) {
		// A horizontal unit vector turned from +z toward +x; 0° points straight at the feet, and
		// 30° gives (0.5, 0, 0.866).
		final double radians = Math.toRadians(degreesAway);
		final AppearanceObservationVector direction = new AppearanceObservationVector(Math.sin(radians), 0.0D, Math.cos(radians));
		return new AppearanceObservationContext(true, true, true, true, EYES, direction, FEET, true, true, true);
	}

	/**
	 * Faces the silhouette directly but with the last three flags off, so it does not count as
	 * visible.
	 */
	private static AppearanceObservationContext blocked() {
		return new AppearanceObservationContext(true, true, true, true, EYES,
			new AppearanceObservationVector(0.0D, 0.0D, 1.0D), FEET, false, false, false);
	}
}
