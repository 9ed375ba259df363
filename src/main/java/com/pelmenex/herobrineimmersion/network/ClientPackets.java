/*
 * Names the two kinds of packet a client can send, as enum constants.
 */
package com.pelmenex.herobrineimmersion.network;

public enum ClientPackets
{
    CLIENT_READY,
    REQUEST_CONFIG_RELOAD
}
