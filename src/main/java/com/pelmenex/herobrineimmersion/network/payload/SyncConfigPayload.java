/*
 * Carries a configuration as a JSON string tagged with a schema version.
 */
package com.pelmenex.herobrineimmersion.network.payload;

public record SyncConfigPayload(int schemaVersion, String configJson)
{
}
