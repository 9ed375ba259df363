/*
 * Static holder whose register call only writes a debug log message.
 */
package com.pelmenex.herobrineimmersion.sound;

import com.pelmenex.herobrineimmersion.util.Log;

public final class ModSounds {
    private ModSounds() {
    }

    public static void register() {
        Log.debug("Sound registry surface reserved");
    }
}
