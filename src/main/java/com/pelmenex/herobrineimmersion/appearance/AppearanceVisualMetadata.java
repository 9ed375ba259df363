/*
 * Constant strings and one flag describing two visuals: the distant silhouette's texture, model
 * and arm type, and the screen test image's texture. Each *_ID is the matching *_PATH with the
 * herobrine_immersion namespace and a colon in front.
 */
package com.pelmenex.herobrineimmersion.appearance;

/** Stable renderer metadata. These values are data, not client code references. */
public final class AppearanceVisualMetadata
{
    public static final String DISTANT_SILHOUETTE_TEXTURE_PATH = "textures/entity/herobrine.png";
    public static final String DISTANT_SILHOUETTE_TEXTURE_ID = "herobrine_immersion:textures/entity/herobrine.png";
    public static final String DISTANT_SILHOUETTE_MODEL = "classic";
    public static final String DISTANT_SILHOUETTE_ARM_TYPE = "normal";
    public static final boolean DISTANT_SILHOUETTE_OUTER_LAYERS = true;

    public static final String SCREEN_TEST_TEXTURE_PATH = "textures/screen/screen_test_image.png";
    public static final String SCREEN_TEST_TEXTURE_ID = "herobrine_immersion:textures/screen/screen_test_image.png";

    private AppearanceVisualMetadata()
    {
    }
}
