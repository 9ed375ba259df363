/*
 * Holds one static setup call that, as shown, only writes a debug log line; the private
 * constructor blocks instances.
 */
package com.pelmenex.herobrineimmersion.network;

import com.pelmenex.herobrineimmersion.util.Log;

public final class ModNetworking
{
    private ModNetworking()
    {
    }

    public static void registerCommon()
    {
        Log.debug("Networking surface registered");
    }
}
