/*
 * Immutable sound cue tied to a world position given as x, y and z coordinates.
 */
package com.pelmenex.herobrineimmersion.sound;

public record PositionalSoundCue(String soundId, double x, double y, double z, float volume, float pitch) {
}
