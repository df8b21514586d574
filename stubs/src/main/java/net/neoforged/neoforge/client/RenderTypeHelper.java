// Stand-in for the game host (NeoForge 21.1): picks the render type to draw a block with outside the chunk buffers.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypeHelper {
    private RenderTypeHelper() {
    }

    public static RenderType getMovingBlockRenderType(RenderType renderType) {
        return renderType == RenderType.translucent() ? RenderType.translucentMovingBlock() : renderType;
    }
}
