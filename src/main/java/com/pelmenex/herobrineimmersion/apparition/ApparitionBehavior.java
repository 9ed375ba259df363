/*
 * Behaviors give a string id and turn a session into the next one on each tick.
 */
package com.pelmenex.herobrineimmersion.apparition;

public interface ApparitionBehavior
{
    String id();

    ApparitionSession tick(ApparitionSession session);
}
