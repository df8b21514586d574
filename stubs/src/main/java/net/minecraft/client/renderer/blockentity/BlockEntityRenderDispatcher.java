// Stand-in for the game host (Minecraft 1.21.1): the block entity renderers by block entity type, made from the registered providers.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private BlockEntityRendererProvider.Context context;

    public void setContext(BlockEntityRendererProvider.Context context) { this.context = context; }

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** Whether a renderer provider is registered for the type. */
    public boolean hasProvider(BlockEntityType<?> type) { return providers.containsKey(type); }

    /** Makes a renderer for every registered type (the game makes them all on loading). */
    public void createRenderers() {
        renderers.clear();
        providers.forEach((t, p) -> renderers.put(t, p.create(context)));
    }

    /** The renderer made for a type, or null. */
    public BlockEntityRenderer<?> getRenderer(BlockEntityType<?> type) { return renderers.get(type); }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(blockEntity.getType(), t -> {
            BlockEntityRendererProvider<?> p = providers.get(t);
            return p == null ? null : p.create(context);
        });
    }
}
