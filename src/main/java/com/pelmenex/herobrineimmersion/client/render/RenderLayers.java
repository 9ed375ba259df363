/*
 * Render layer registration whose only action is writing a debug log message.
 */
package com.pelmenex.herobrineimmersion.client.render;

import com.pelmenex.herobrineimmersion.util.Log;

public final class RenderLayers {
    private RenderLayers() {
    }

    public static void register() {
        Log.debug("Render layers reserved");
    }
}
