/*
 * Carries a sound id string, a world position, a volume and a pitch.
 */
package com.pelmenex.herobrineimmersion.network.payload;

public record SoundEventPayload(String soundId, double x, double y, double z, float volume, float pitch)
{
}
