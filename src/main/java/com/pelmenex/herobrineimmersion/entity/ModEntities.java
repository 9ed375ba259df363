/*
 * Called during startup registration; register() writes one debug line and registers nothing.
 */
package com.pelmenex.herobrineimmersion.entity;

import com.pelmenex.herobrineimmersion.util.Log;

public final class ModEntities {

    private ModEntities() {
    }

    public static void register() {
        Log.debug("Entity registry surface reserved");
    }
}
