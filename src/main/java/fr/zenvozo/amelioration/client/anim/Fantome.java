/*
 * Turns a set of packed block positions and block state ids into a translucent hologram anchored
 * at a world origin. The first call to dessiner starts a bake on the background executor and
 * returns without drawing. The bake tessellates each model block against a FauxNiveau that holds
 * only these blocks and stores the vertices in a Cuit. Once the volatile cuit is set, each call
 * replays it twice with a cold tint: a faint pass with alpha 45, then a stronger one with alpha
 * 110.
 */
package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.amelioration.Amelioration;

import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Hologramme d'une forme : les blocs donnés sont cuits une fois en arrière-plan,
 * puis dessinés en transparence à chaque image.
 */
public final class Fantome {

    /** Décalage des positions locales : elles sont stockées sur 10 bits, centrées sur l'origine. */
    private static final int C = 512;

    /**
     * Parallel arrays of equal length: each position packs x, y and z on 10 bits each, with 512
     * meaning the origin, and etats holds the matching block state id. Both arrays are kept as
     * given, not copied.
     */
    private final int[] pos;
    private final int[] etats;

    /** null tant que la cuisson n'a pas rendu son résultat. */
    private volatile Cuit cuit;
    /**
     * Read and set only in dessiner; it ensures a single bake is started while cuit is still null.
     */
    private boolean lance;

    public Fantome(int[] pos, int[] etats) {
        this.pos = pos;
        this.etats = etats;
    }

    public boolean vide() {
        return pos.length == 0;
    }

    /** Cuit la forme entière (thread de fond). */
    private Cuit cuire(ClientLevel level, BlockPos origine) {
        // The virtual level's base is the origin minus 512, so a tint lookup for local (512, 512,
        // 512) reads the origin block in the real world.
        FauxNiveau niv = new FauxNiveau(level, origine.offset(-C, -C, -C), this.pos, etats);
        Cuit.Cuiseur cs = new Cuit.Cuiseur();
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        ModelBlockRenderer mr = brd.getModelRenderer();
        RandomSource r = RandomSource.create();
        PoseStack ps = new PoseStack();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int i = 0; i < this.pos.length; i++) {
            BlockState st = Block.stateById(etats[i]);
            if (st.getRenderShape() != RenderShape.MODEL) continue;
            int k = this.pos[i];
            // Unpacks the local position; for example k = 513 | 512 << 10 | 510 << 20 gives (513,
            // 512, 510), which is one block east and two north of the origin once shifted back by
            // 512.
            p.set(k & 1023, (k >> 10) & 1023, (k >> 20) & 1023);
            try {
                BakedModel model = brd.getBlockModel(st);
                // The model seed comes from the position and reseeds r before the render types are
                // chosen, so random model variants come out the same on every bake.
                long graine = st.getSeed(p);
                ps.pushPose();
                ps.translate(p.getX(), p.getY(), p.getZ());
                r.setSeed(graine);
                for (RenderType rt : model.getRenderTypes(st, r, ModelData.EMPTY)) {
                    mr.tesselateBlock(niv, model, st, p, ps, cs.pour(rt), true, r, graine,
                            OverlayTexture.NO_OVERLAY,
                            ModelData.EMPTY, rt);
                }
                ps.popPose();
            } catch (Exception ignored) {
                // pushPose may have run without popPose; resetting the top pose stops the failed
                // block's translation from shifting the blocks after it.
                ps.setIdentity(); // ce bloc seul reste invisible
            }
        }
        return cs.finir();
    }

    public void dessiner(ClientLevel level, BlockPos origine, Matrix4f m, Matrix3f n,
            MultiBufferSource.BufferSource buf, int lumiere) {
        Cuit c = cuit;
        if (c == null) {
            // Cuisson au premier affichage, en arrière-plan.
            if (!lance) {
                lance = true;
                BlockPos o = origine.immutable();
                CompletableFuture.runAsync(() -> {
                    try {
                        cuit = cuire(level, o);
                    } catch (Throwable t) {
                        Amelioration.LOGGER
                                .error("Hologramme du chantier impossible", t);
                        cuit = new Cuit(); // rendu vide : une cuisson ratée n'est pas relancée
                    }
                }, Util.backgroundExecutor());
            }
            return;
        }

        // Le shader translucide peut garder le CHUNK_OFFSET du terrain : on le remet à zéro.
        ShaderInstance sh = GameRenderer.getRendertypeTranslucentShader();
        if (sh != null && sh.CHUNK_OFFSET != null) sh.CHUNK_OFFSET.set(0.0f, 0.0f, 0.0f);
        // Undoes the 512 offset so the local coordinates baked above are drawn relative to the
        // origin.
        Matrix4f mm = new Matrix4f(m).translate(-C, -C, -C);

        // Première passe, très transparente, au travers du décor.
        VertexConsumer vc = buf.getBuffer(RenduFantome.FANTOME_TRAVERS);
        for (int i = 0; i < Cuit.ORDRE.length; i++) {
            if (c.tailles[i] > 0) c.rejouerFantome(i, vc, mm, n, lumiere, 45);
        }
        // Ending the batch here flushes the first pass before the buffer for the second pass is
        // requested.
        buf.endBatch(RenduFantome.FANTOME_TRAVERS);

        // Seconde passe, plus opaque.
        vc = buf.getBuffer(RenduFantome.FANTOME);
        for (int i = 0; i < Cuit.ORDRE.length; i++) {
            if (c.tailles[i] > 0) c.rejouerFantome(i, vc, mm, n, lumiere, 110);
        }
        buf.endBatch(RenduFantome.FANTOME);
    }

}
