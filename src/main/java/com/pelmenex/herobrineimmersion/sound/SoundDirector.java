/*
 * Offers a choice of an ambient and a positional sound cue, each wrapped in Optional; both methods
 * return empty.
 */
package com.pelmenex.herobrineimmersion.sound;

import java.util.Optional;

public final class SoundDirector {
    public Optional<AmbientCue> chooseAmbientCue() {
        return Optional.empty();
    }

    public Optional<PositionalSoundCue> choosePositionalCue() {
        return Optional.empty();
    }
}
