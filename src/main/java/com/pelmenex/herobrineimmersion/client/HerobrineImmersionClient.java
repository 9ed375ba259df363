/*
 * Fabric client entrypoint that, when the client starts, registers the client-side rendering,
 * natural appearance, observation and probe command systems in a fixed sequence.
 */
package com.pelmenex.herobrineimmersion.client;

import com.pelmenex.herobrineimmersion.client.natural.NaturalAppearanceClientDirector;
import com.pelmenex.herobrineimmersion.client.observation.AppearanceObservationClientTracker;
import com.pelmenex.herobrineimmersion.client.render.ClientRenderBootstrap;
import com.pelmenex.herobrineimmersion.client.visual.ScreenAppearanceRenderer;
import com.pelmenex.herobrineimmersion.client.visual.VisualProbeCommand;
import com.pelmenex.herobrineimmersion.util.Log;

import net.fabricmc.api.ClientModInitializer;

/** Client entrypoint that registers the client-side systems. */
public final class HerobrineImmersionClient implements ClientModInitializer
{
    @Override
    public void onInitializeClient()
    {
        ClientRenderBootstrap.register();
        ScreenAppearanceRenderer.register();
        NaturalAppearanceClientDirector.register();
        AppearanceObservationClientTracker.register();
        VisualProbeCommand.register();
        // Reached only after every registration call has returned without throwing, so the message
        // means all client systems were registered.
        Log.info("Client systems ready");
    }
}
