/*
 * Client render setup calls render layer registration, then world appearance registration, and
 * then logs a debug message once both have returned.
 */
package com.pelmenex.herobrineimmersion.client.render;

import com.pelmenex.herobrineimmersion.util.Log;

public final class ClientRenderBootstrap {
    private ClientRenderBootstrap() {
    }

    public static void register() {
        RenderLayers.register();
        WorldAppearanceRenderer.register();
        Log.debug("Client render surface reserved");
    }
}
