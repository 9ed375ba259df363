/*
 * Registration hook for a config reload command; register only writes a debug log line and
 * registers no command.
 */
package com.pelmenex.herobrineimmersion.command;

import com.pelmenex.herobrineimmersion.util.Log;

public final class ConfigReloadCommand {
    private ConfigReloadCommand() {
    }

    public static void register() {
        Log.debug("Config reload command reserved");
    }
}
