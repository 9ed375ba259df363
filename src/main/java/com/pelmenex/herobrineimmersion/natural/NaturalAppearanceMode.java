/*
 * OFF rejects evaluations, SIMULATION evaluates without executing, and ACTIVE executes too.
 */
package com.pelmenex.herobrineimmersion.natural;

public enum NaturalAppearanceMode {
    OFF,
    SIMULATION,
    ACTIVE
}
