/*
 * Confirms an id names a classpath PNG, remembering passed ids so repeat calls skip the lookup.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Part of the headless stand-in game: resolves a texture id to {@code assets/<namespace>/<path>} on the
 * classpath. Where the game would show its missing-texture pattern, this fails loudly.
 */
public final class Textures {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final Set<Identifier> RESOLVED = ConcurrentHashMap.newKeySet();

    private Textures() {
    }

    public static Identifier require(Identifier texture) {
        if (RESOLVED.contains(texture)) {
            return texture;
        }
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream in = Textures.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture " + texture + " (no " + path + " on the classpath)");
            }
            // Only the signature is read; the image is never decoded.
            if (!Arrays.equals(in.readNBytes(PNG_SIGNATURE.length), PNG_SIGNATURE)) {
                throw new IllegalStateException("Texture " + texture + " is not a PNG: " + path);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        RESOLVED.add(texture);
        return texture;
    }
}
