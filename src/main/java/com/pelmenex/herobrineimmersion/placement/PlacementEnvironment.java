/*
 * Abstracts the world queries the engine needs. The engine calls the two validity checks once,
 * then calls the chunk, ground, space, visibility and light methods for each candidate in that
 * order, stopping at the first failure.
 */
package com.pelmenex.herobrineimmersion.placement;

public interface PlacementEnvironment
{
    boolean worldValid();

    boolean playerValid();

    boolean isChunkLoaded(PlacementCandidate candidate);

    PlacementGround findGround(PlacementRequest request, PlacementCandidate candidate);

    PlacementSpace checkSpace(PlacementPosition position);

    PlacementVisibility checkVisibility(PlacementRequest request, PlacementPosition position);

    PlacementLight lightAt(PlacementPosition position);
}
