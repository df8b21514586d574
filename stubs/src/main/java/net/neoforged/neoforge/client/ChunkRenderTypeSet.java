// Stand-in for the game host (NeoForge 21.1): the render types a block model draws with.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet none() { return new ChunkRenderTypeSet(Set.of()); }
    public static ChunkRenderTypeSet all() { return of(RenderType.chunkBufferLayers()); }
    public static ChunkRenderTypeSet of(RenderType... types) { return of(List.of(types)); }
    /**
     * Keeps the given order and accepts any type; the game iterates in chunk-layer order and
     * rejects non-chunk types.
     */
    public static ChunkRenderTypeSet of(java.util.Collection<RenderType> types) { return new ChunkRenderTypeSet(new LinkedHashSet<>(types)); }

    public boolean isEmpty() { return types.isEmpty(); }
    public boolean contains(RenderType type) { return types.contains(type); }
    public List<RenderType> asList() { return List.copyOf(types); }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }
}
