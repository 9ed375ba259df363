/*
 * Block and sky light levels read at an accepted position.
 */
package com.pelmenex.herobrineimmersion.placement;

public record PlacementLight(int blockLight, int skyLight)
{
}
