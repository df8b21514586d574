// Stand-in for the game host (Minecraft 1.21.1): the world renderer. Nothing is drawn; it counts the redraws asked of it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer implements AutoCloseable {
    private int redraws;

    /** The packed light at a position: full sky and block light (the stand-in keeps no light map). */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.pack(15, 15);
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, r, g, b, a);
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }

    public void allChanged() { redraws++; }
    public void needsUpdate() { redraws++; }
    public int redraws() { return redraws; }

    @Override
    public void close() {}
}
