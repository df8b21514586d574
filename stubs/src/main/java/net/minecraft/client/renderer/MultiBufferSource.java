// Stand-in for the game host (Minecraft 1.21.1): hands out a vertex sink per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new HashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endLastBatch() {}
        public void endBatch() { open.clear(); }
        public void endBatch(RenderType type) { open.remove(type); }
    }
}
