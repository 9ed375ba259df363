/*
 * Two evaluation outcomes, each paired with a fixed lowercase text id.
 */
package com.pelmenex.herobrineimmersion.natural;

public enum NaturalAppearanceDecisionType {
    REJECTED("rejected"),
    ELIGIBLE("eligible");

    private final String id;

    NaturalAppearanceDecisionType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
