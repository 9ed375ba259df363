/*
 * Lists the two spaces an appearance can be rendered in, screen or world, each with a lowercase
 * string id.
 */
package com.pelmenex.herobrineimmersion.appearance;

public enum AppearanceRenderSpace
{
    SCREEN("screen"),
    WORLD("world");

    private final String id;

    AppearanceRenderSpace(String id)
    {
        this.id = id;
    }

    public String id()
    {
        return id;
    }
}
