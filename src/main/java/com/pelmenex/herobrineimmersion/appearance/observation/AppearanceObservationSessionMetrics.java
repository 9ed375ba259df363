/*
 * Accumulates session-wide counts from finished AppearanceObservationSummary objects, keeping one
 * set of totals overall and a matching set per source string. Each record call updates both sets
 * in step, and clear resets both, so the per-source counts sum to the overall ones. Readers get
 * plain counters, averages derived from accumulated gaze times, and an unmodifiable per-source
 * snapshot. There is no locking, so concurrent calls need outside coordination.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

import java.util.HashMap;
import java.util.Map;

public final class AppearanceObservationSessionMetrics {

    private long appearancesTracked;
    private long appearancesVisible;
    private long appearancesGazeConfirmed;
    private long appearancesRemovedByGaze;
    private long appearancesRemovedByDuration;
    private long appearancesNeverSeen;
    private long appearancesVisibilityAcquiredButNotConfirmed;
    private long totalTimeToGazeMs;
    /**
     * Live per-source counters keyed by the summary's source; an entry is created the first time
     * its source is seen and removed only by clear.
     */
    private final Map<String, SourceMetrics> bySource = new HashMap<>();

    public void record(AppearanceObservationSummary summary) {
        appearancesTracked++;
        SourceMetrics source = bySource.computeIfAbsent(summary.source(), ignored -> new SourceMetrics());
        source.appearancesTracked++;

        // visibleTicks above zero counts as visible, and exactly zero counts as never seen further
        // down, so these two categories cannot overlap.
        if (summary.visibleTicks() > 0L) {
            appearancesVisible++;
            source.appearancesVisible++;
        }

        // Only confirmed gazes add to totalTimeToGazeMs, so the average divides by confirmations
        // and not by tracked appearances.
        if (summary.gazeConfirmed()) {
            appearancesGazeConfirmed++;
            totalTimeToGazeMs += summary.gazeConfirmedAfterMs();
            source.appearancesGazeConfirmed++;
            source.totalTimeToGazeMs += summary.gazeConfirmedAfterMs();
        } else if (summary.visibleTicks() > 0L) {
            appearancesVisibilityAcquiredButNotConfirmed++;
            source.appearancesVisibilityAcquiredButNotConfirmed++;
        }

        if (summary.visibleTicks() == 0L) {
            appearancesNeverSeen++;
            source.appearancesNeverSeen++;
        }

        // Removal reasons are matched as exact strings; any other reason, including one in a
        // different case, is tracked but adds to neither removal total.
        if ("gaze_confirmed".equals(summary.finalRemovalReason())) {
            appearancesRemovedByGaze++;
            source.appearancesRemovedByGaze++;
        } else if ("duration_expired".equals(summary.finalRemovalReason())) {
            appearancesRemovedByDuration++;
            source.appearancesRemovedByDuration++;
        }
    }

    public long appearancesTracked() {
        return appearancesTracked;
    }

    public long appearancesVisible() {
        return appearancesVisible;
    }

    /**
     * Same counter as appearancesTracked.
     */
    public long appearancesObserved() {
        return appearancesTracked;
    }

    public long appearancesGazeConfirmed() {
        return appearancesGazeConfirmed;
    }

    public long appearancesRemovedByGaze() {
        return appearancesRemovedByGaze;
    }

    public long appearancesRemovedByDuration() {
        return appearancesRemovedByDuration;
    }

    public long appearancesNeverSeen() {
        return appearancesNeverSeen;
    }

    public long appearancesVisibilityAcquiredButNotConfirmed() {
        return appearancesVisibilityAcquiredButNotConfirmed;
    }

    /**
     * Rounds the mean to the nearest millisecond and returns 0 when nothing was confirmed,
     * avoiding division by zero; for example, 3 confirmations totalling 1000 ms give 333.
     */
    public long averageTimeToGazeMs() {
        return appearancesGazeConfirmed == 0L ? 0L : Math.round((double) totalTimeToGazeMs / appearancesGazeConfirmed);
    }

    /**
     * Builds a new snapshot on each call and computes each source's average the same way; for
     * example, 500 ms over 2 confirmations gives 250.
     */
    public Map<String, SourceSnapshot> bySource() {
        Map<String, SourceSnapshot> snapshot = new HashMap<>();
        for (Map.Entry<String, SourceMetrics> entry : bySource.entrySet()) {
            SourceMetrics metrics = entry.getValue();
            long average = metrics.appearancesGazeConfirmed == 0L
                    ? 0L
                    : Math.round((double) metrics.totalTimeToGazeMs / metrics.appearancesGazeConfirmed);
            snapshot.put(entry.getKey(), new SourceSnapshot(
                    metrics.appearancesTracked,
                    metrics.appearancesVisible,
                    metrics.appearancesGazeConfirmed,
                    metrics.appearancesRemovedByGaze,
                    metrics.appearancesRemovedByDuration,
                    metrics.appearancesNeverSeen,
                    metrics.appearancesVisibilityAcquiredButNotConfirmed,
                    average
            ));
        }
        // The result is unmodifiable and holds copied values, so callers cannot change the live
        // counters through it.
        return Map.copyOf(snapshot);
    }

    /**
     * Resets overall and per-source totals together, so the per-source sums still match the
     * overall counts.
     */
    public void clear() {
        appearancesTracked = 0L;
        appearancesVisible = 0L;
        appearancesGazeConfirmed = 0L;
        appearancesRemovedByGaze = 0L;
        appearancesRemovedByDuration = 0L;
        appearancesNeverSeen = 0L;
        appearancesVisibilityAcquiredButNotConfirmed = 0L;
        totalTimeToGazeMs = 0L;
        bySource.clear();
    }

    private static final class SourceMetrics {
        private long appearancesTracked;
        private long appearancesVisible;
        private long appearancesGazeConfirmed;
        private long appearancesRemovedByGaze;
        private long appearancesRemovedByDuration;
        private long appearancesNeverSeen;
        private long appearancesVisibilityAcquiredButNotConfirmed;
        private long totalTimeToGazeMs;
    }

    public record SourceSnapshot(
            long appearancesTracked,
            long appearancesVisible,
            long appearancesGazeConfirmed,
            long appearancesRemovedByGaze,
            long appearancesRemovedByDuration,
            long appearancesNeverSeen,
            long appearancesVisibilityAcquiredButNotConfirmed,
            long averageTimeToGazeMs
    ) {
        public long appearancesObserved() {
            return appearancesTracked;
        }
    }
}
