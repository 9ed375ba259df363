/*
 * Picks a natural appearance placement using the caller's random source.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.util.Random;

@FunctionalInterface
public interface NaturalPlacementResolver {
    NaturalPlacementResult resolve(Random random);
}
