/*
 * Registration hook for a debug spawn command; register only writes a debug log line and registers
 * nothing.
 */
package com.pelmenex.herobrineimmersion.command;

import com.pelmenex.herobrineimmersion.util.Log;

public final class DebugSpawnCommand {
    private DebugSpawnCommand() {
    }

    public static void register() {
        Log.debug("Debug spawn command reserved");
    }
}
