/*
 * The two visuals an appearance can take, each with a string id and the space it is drawn in. The
 * lifecycle registry counts active appearances by that render space.
 */
package com.pelmenex.herobrineimmersion.appearance;

public enum AppearanceVisualType
{
    SCREEN_TEST_IMAGE("screen_test_image", AppearanceRenderSpace.SCREEN),
    DISTANT_SILHOUETTE("distant_silhouette", AppearanceRenderSpace.WORLD);

    private final String id;
    private final AppearanceRenderSpace renderSpace;

    AppearanceVisualType(String id, AppearanceRenderSpace renderSpace)
    {
        this.id = id;
        this.renderSpace = renderSpace;
    }

    public String id()
    {
        return id;
    }

    public AppearanceRenderSpace renderSpace()
    {
        return renderSpace;
    }
}
