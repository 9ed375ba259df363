package com.pelmenex.herobrineimmersion.event;

/**
 * The domain object an event refers to.
 */
public enum EventSubjectType {
    PLAYER,
    WORLD,
    SERVER
}
