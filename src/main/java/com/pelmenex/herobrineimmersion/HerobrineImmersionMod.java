/*
 * The only work done at load is one call passing EnvironmentSide.COMMON, so any side-specific
 * setup must be decided inside the bootstrap.
 */
package com.pelmenex.herobrineimmersion;

import com.pelmenex.herobrineimmersion.core.EnvironmentSide;
import com.pelmenex.herobrineimmersion.core.ModBootstrap;

import net.fabricmc.api.ModInitializer;

/** Common Fabric entrypoint that delegates startup to ModBootstrap. */
public final class HerobrineImmersionMod implements ModInitializer
{
    @Override
    public void onInitialize()
    {
        ModBootstrap.bootstrap(EnvironmentSide.COMMON);
    }
}
