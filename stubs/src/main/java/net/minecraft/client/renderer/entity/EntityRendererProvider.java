// Stand-in for the game host (Minecraft 1.21.1): makes an entity renderer from the client's render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        /**
         * Stored but, unlike the game's context, never handed out: there is no getter for it here.
         */
        private final ItemInHandRenderer itemInHandRenderer;
        private final ResourceProvider resourceManager;
        private final EntityModelSet modelSet;
        private final ModelManager modelManager;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer,
                BlockRenderDispatcher blockRenderDispatcher, ItemInHandRenderer itemInHandRenderer,
                ResourceProvider resourceManager, EntityModelSet modelSet, ModelManager modelManager, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.resourceManager = resourceManager;
            this.modelSet = modelSet;
            this.modelManager = modelManager;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
        public ItemRenderer getItemRenderer() { return itemRenderer; }
        public BlockRenderDispatcher getBlockRenderDispatcher() { return blockRenderDispatcher; }
        public ResourceProvider getResourceManager() { return resourceManager; }
        public EntityModelSet getModelSet() { return modelSet; }
        public ModelManager getModelManager() { return modelManager; }
        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
        public Font getFont() { return font; }
    }
}
