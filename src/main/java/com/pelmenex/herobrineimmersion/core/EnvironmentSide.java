/*
 * Names the environment side a bootstrap runs on: common, client or server.
 */
package com.pelmenex.herobrineimmersion.core;

public enum EnvironmentSide {
    COMMON,
    CLIENT,
    SERVER
}
