package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader (not Fabric's code). It reads every fabric.mod.json on the classpath, as the
 * loader does, and also answers for the host's own "minecraft" and "fabricloader" mods.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<JsonObject> modJsons = new ArrayList<>();

    private FabricLoader() {
        // These versions are fixed here, whereas Fabric Loader reports the game and loader
        // actually running.
        mods.put("minecraft", container("26.2"));
        mods.put("fabricloader", container("0.19.3"));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    modJsons.add(json);
                    mods.put(json.get("id").getAsString(), container(json.get("version").getAsString()));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the launcher before any mod runs. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Instances of every entry point class the mods list under the key, in the order they are found. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject json : modJsons) {
            JsonObject all = json.getAsJsonObject("entrypoints");
            JsonArray classes = all == null ? null : all.getAsJsonArray(key);
            if (classes == null) {
                continue;
            }
            for (JsonElement className : classes) {
                try {
                    // Only class names with a no-argument constructor work here; Fabric Loader
                    // also accepts adapter objects and Class::member references.
                    Class<?> entrypoint = Class.forName(className.getAsString(), true, FabricLoader.class.getClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entry point " + className, exception);
                }
            }
        }
        return entrypoints;
    }

    private static ModContainer container(String version) {
        return new ModContainer(new ModMetadata(new Version(version)));
    }
}
