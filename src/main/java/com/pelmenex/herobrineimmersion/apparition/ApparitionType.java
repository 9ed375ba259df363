/*
 * Kinds of apparition that a session can be created as.
 */
package com.pelmenex.herobrineimmersion.apparition;

public enum ApparitionType
{
    DISTANT_OBSERVER,
    SILHOUETTE,
    SOUND_ONLY
}
