// Stand-in for the game host (Minecraft 1.21.1): the client's textures by id; registered textures are kept, released ones closed.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixes = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public ResourceLocation register(String prefix, DynamicTexture texture) {
        int n = prefixes.merge(prefix, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", prefix, n));
        register(id, texture);
        return id;
    }

    /** The texture registered under the id; an unknown id gets a blank texture, as the game loads a missing one. */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.computeIfAbsent(path, p -> new SimpleTexture(p));
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture fallback) {
        return byPath.getOrDefault(path, fallback);
    }

    /** Whether a texture is registered under the id. */
    public boolean has(ResourceLocation path) { return byPath.containsKey(path); }

    public void release(ResourceLocation path) {
        AbstractTexture t = byPath.remove(path);
        if (t != null) t.close();
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
