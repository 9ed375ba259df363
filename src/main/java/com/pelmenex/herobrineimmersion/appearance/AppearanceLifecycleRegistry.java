/*
 * Tracks which logical ids currently show an appearance and of what visual type, with every method
 * synchronized on the instance. activate refuses an id that is already present. remove succeeds
 * only when the stored type matches the expected one. The count methods group active entries by
 * each type's render space.
 */
package com.pelmenex.herobrineimmersion.appearance;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Thread-safe registry for one active appearance per logical id. */
public final class AppearanceLifecycleRegistry
{
    private final Map<UUID, AppearanceVisualType> activeById = new HashMap<>();

    public synchronized boolean activate(UUID id, AppearanceVisualType type)
    {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");
        // An id that is already active keeps its existing type, and false is returned instead of
        // replacing it.
        if (activeById.containsKey(id))
        {
            return false;
        }
        activeById.put(id, type);
        return true;
    }

    public synchronized boolean remove(UUID id, AppearanceVisualType expectedType)
    {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(expectedType, "expectedType");
        // The two-argument Map.remove deletes only when the id maps to exactly this type. Removing
        // with the wrong type leaves the entry in place and returns false.
        return activeById.remove(id, expectedType);
    }

    public synchronized void clear()
    {
        activeById.clear();
    }

    public synchronized boolean isActive(UUID id)
    {
        Objects.requireNonNull(id, "id");
        return activeById.containsKey(id);
    }

    public synchronized int count(AppearanceRenderSpace renderSpace)
    {
        Objects.requireNonNull(renderSpace, "renderSpace");
        int count = 0;
        for (AppearanceVisualType type : activeById.values())
        {
            if (type.renderSpace() == renderSpace)
            {
                count++;
            }
        }
        return count;
    }

    public synchronized Map<AppearanceRenderSpace, Integer> countsByRenderSpace()
    {
        // Every render space is seeded with 0 so that spaces with no active appearances still
        // appear in the result; for example, one DISTANT_SILHOUETTE gives WORLD 1 and SCREEN 0.
        Map<AppearanceRenderSpace, Integer> counts = new EnumMap<>(AppearanceRenderSpace.class);
        for (AppearanceRenderSpace renderSpace : AppearanceRenderSpace.values())
        {
            counts.put(renderSpace, 0);
        }
        for (AppearanceVisualType type : activeById.values())
        {
            counts.compute(type.renderSpace(), (ignored, value) -> value == null ? 1 : value + 1);
        }
        // The result is an unmodifiable copy, so callers cannot change the counts and do not see
        // later activations.
        return Map.copyOf(counts);
    }
}
