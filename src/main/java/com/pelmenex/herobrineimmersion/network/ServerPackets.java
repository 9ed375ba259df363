/*
 * Names the four kinds of packet a server can send, as enum constants.
 */
package com.pelmenex.herobrineimmersion.network;

public enum ServerPackets
{
    SYNC_CONFIG,
    APPARITION_EVENT,
    SOUND_EVENT,
    DESPAWN_ENTITY
}
