/*
 * A world point; the engine builds it from a candidate's x and z and the ground's feet y.
 */
package com.pelmenex.herobrineimmersion.placement;

public record PlacementPosition(double x, double y, double z)
{
}
