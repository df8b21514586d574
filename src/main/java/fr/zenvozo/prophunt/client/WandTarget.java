package fr.zenvozo.prophunt.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.prophunt.PropHunt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client side of the wand: outlines the targeted block and shows under the crosshair what a
 * right-click would turn you into, using {@link net.minecraft.client.Minecraft#hitResult}.
 */
public final class WandTarget {

    private WandTarget() {
    }

    /** Wand in hand, camera on the local player, HUD not hidden and not frozen. */
    static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        // Watching another entity or being frozen disables both the outline and the hint.
        if (p == null || PropHud.hidden || mc.getCameraEntity() != p || ClientEvents.frozen) {
            return false;
        }
        return p.getMainHandItem().is(PropHunt.WAND.get()) || p.getOffhandItem().is(PropHunt.WAND.get());
    }

    /**
     * Replaces vanilla's black block outline while the wand is in hand.
     *
     * @return whether it drew, in which case the caller must cancel vanilla's
     */
    static boolean render(BlockHitResult hit, Camera camera, PoseStack pose, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        if (!active() || mc.level == null) {
            return false;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // The block's outline shape, so slabs and stairs are outlined for what they are.
        VoxelShape shape = state.getShape(mc.level, pos, CollisionContext.of(camera.getEntity()));
        if (shape.isEmpty()) {
            return false;
        }
        Vec3 cam = camera.getPosition();
        // Vertices are made relative to the camera because the pose is camera-relative.
        double ox = pos.getX() - cam.x;
        double oy = pos.getY() - cam.y;
        double oz = pos.getZ() - cam.z;

        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();
        // Bright green, drawn twice slightly grown outward so the outline reads thicker.
        for (double grow : new double[] {0.002, 0.006}) {
            shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
                float dx = (float) (x2 - x1);
                float dy = (float) (y2 - y1);
                float dz = (float) (z2 - z1);
                float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Zero-length edges are skipped because their direction cannot be normalised; the
                // normal carries the line direction.
                if (len < 1.0e-6f) {
                    return;
                }
                dx /= len;
                dy /= len;
                dz /= len;
                float ax = (float) (grow(x1, grow) + ox);
                float ay = (float) (grow(y1, grow) + oy);
                float az = (float) (grow(z1, grow) + oz);
                float bx = (float) (grow(x2, grow) + ox);
                float by = (float) (grow(y2, grow) + oy);
                float bz = (float) (grow(z2, grow) + oz);
                lines.addVertex(last, ax, ay, az).setColor(0.33f, 1.0f, 0.33f, 1.0f).setNormal(last, dx, dy, dz);
                lines.addVertex(last, bx, by, bz).setColor(0.33f, 1.0f, 0.33f, 1.0f).setNormal(last, dx, dy, dz);
            });
        }
        return true;
    }

    private static double grow(double v, double g) {
        // Pushes a local coordinate away from the block centre. Example with g = 0.002: 0 becomes
        // -0.002 and 1 becomes 1.002; 0.5, a slab top, becomes 0.502.
        return v < 0.5 ? v - g : v + g;
    }

    /** What the wand right-click turns you into, under the crosshair. */
    static void renderHint(GuiGraphics g, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        if (!active() || mc.level == null || mc.options.hideGui || mc.screen != null) {
            return;
        }
        HitResult hit = mc.hitResult;
        Component text = null;
        // A miss is also a BlockHitResult, with type MISS, so the type check is required.
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
            BlockState state = mc.level.getBlockState(bhr.getBlockPos());
            if (!state.isAir()) {
                text = Component.literal("Clic droit : devenir ").append(state.getBlock().getName());
            }
        } else if (hit instanceof EntityHitResult ehr && !(ehr.getEntity() instanceof Player)) {
            text = Component.literal("Clic droit : devenir ").append(ehr.getEntity().getName());
        }
        if (text == null) {
            return;
        }
        Font font = mc.font;
        int w = font.width(text);
        int x = (width - w) / 2;
        // The hint sits 14 px below the screen centre, beneath the crosshair; the backdrop pads 3
        // px at the sides and is 12 px tall.
        int y = height / 2 + 14;
        g.fill(x - 3, y - 2, x + w + 3, y + 10, 0x90000000);
        g.drawString(font, text, x, y, 0xFF55FF55, true);
    }
}
