/*
 * Lifecycle states for a session; the manager creates sessions in CREATED.
 */
package com.pelmenex.herobrineimmersion.apparition;

public enum ApparitionState
{
    CREATED,
    ACTIVE,
    VANISHING,
    ENDED
}
