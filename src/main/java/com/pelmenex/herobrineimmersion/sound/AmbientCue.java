/*
 * Immutable sound cue carrying a volume, a pitch and a cooldown in whole seconds.
 */
package com.pelmenex.herobrineimmersion.sound;

public record AmbientCue(String soundId, float volume, float pitch, int cooldownSeconds) {
}
