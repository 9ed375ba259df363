/*
 * Keeps per-cue-id cooldowns in memory: mark records the next allowed instant, and isReady checks
 * against it.
 */
package com.pelmenex.herobrineimmersion.sound;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public final class SoundCooldowns {
    private final Map<String, Instant> nextAllowedCue = new HashMap<>();

    public boolean isReady(String cueId, Instant now) {
        // An id that was never marked defaults to the epoch, so it is ready. Because isBefore is
        // strict, a mark at 10s with a 5s cooldown is still not ready at exactly 15s.
        return nextAllowedCue.getOrDefault(cueId, Instant.EPOCH).isBefore(now);
    }

    public void mark(String cueId, Instant now, Duration cooldown) {
        nextAllowedCue.put(cueId, now.plus(cooldown));
    }
}
