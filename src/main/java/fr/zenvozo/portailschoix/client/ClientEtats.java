/*
 * Keeps timed client-side effects per entity and applies them during rendering and ticks. recu()
 * stores, for an effect kind and entity id, the game time at which the effect ends, and
 * effetActif() compares that with the entity's level time, so entries expire without cleanup. The
 * render hooks replace the player's draw with a translucent ghost (kind 2), hide and then redraw
 * the right arm raised with a balloon (kind 1), or add an ice block around the player (kind 0).
 * The tick hooks push the local player forward while frozen and, in ghost mode, compare heights
 * before and after a tick to set the player back on a surface it sank through.
 */
package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Effets côté client : glaçon (bloc de glace autour du joueur, déplacement forcé vers l'avant), fantôme
 *  (joueur rendu translucide, posé sur le sol qu'il traverse), ballon (bras droit levé tenant un ballon). */
@EventBusSubscriber(modid = "portailschoix", value = Dist.CLIENT)
public final class ClientEtats {

    /**
     * Registered by ClientSetup with creerBallon() and baked lazily on the first balloon draw.
     */
    public static final ModelLayerLocation COUCHE_BALLON = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("portailschoix", "ballon"), "main");
    private static final ResourceLocation TEX_BALLON = ResourceLocation.fromNamespaceAndPath("portailschoix", "textures/entity/ballon.png");

    /** Par sorte (0 glaçon, 1 ballon, 2 fantôme) : entité → gameTime où l'effet s'éteint. */
    private static final Map<Integer, Map<Integer, Long>> FIN = new HashMap<>();
    /**
     * Horizontal speed, in blocks per tick, imposed while the ice effect is active.
     */
    private static final double VITESSE_GLACON = 0.5;

    private ClientEtats() {}

    /**
     * When ticks ≤ 0, the entry is removed and the effect ends at once. Otherwise a repeated
     * message for the same entity overwrites the end time. For example, a message received at game
     * time 1000 with ticks 200 keeps the effect while time < 1200. A message is dropped if no
     * client level exists yet.
     */
    public static void recu(int entite, int sorte, int ticks) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return; // pas encore de monde client
        Map<Integer, Long> m = FIN.computeIfAbsent(sorte, k -> new HashMap<>());
        if (ticks <= 0) m.remove(entite);
        else m.put(entite, level.getGameTime() + ticks);
    }

    public static boolean fantome(Player p) { return effetActif(p, 2); }

    /**
     * An unknown kind or entity yields false. A past end time is never removed here; it simply
     * reads as inactive once the entity's level time reaches it.
     */
    static boolean effetActif(Entity e, int sorte) {
        Map<Integer, Long> m = FIN.get(sorte);
        Long f = m == null ? null : m.get(e.getId());
        return f != null && e.level().getGameTime() < f;
    }

    // ----- modèle de baudruche -----

    public static LayerDefinition creerBallon() {
        // The balloon rises along +Y from a pivot at the bottom of the string. The string is 20
        // pixels long and the knot spans 20–22. Five stacked slabs then widen from 6 to 10 and
        // narrow back to 6 up to height 36, which roughly approximates a sphere.
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // Ficelle + nœud + baudruche ronde.
        r.addOrReplaceChild("ballon", CubeListBuilder.create()
                .texOffs(0, 24).addBox(-0.5f, 0, -0.5f, 1, 20, 1)        // ficelle
                .texOffs(4, 24).addBox(-1, 20, -1, 2, 2, 2)              // nœud
                .texOffs(0, 0).addBox(-3, 22, -3, 6, 2, 6)
                .texOffs(0, 0).addBox(-4, 24, -4, 8, 2, 8)
                .texOffs(0, 0).addBox(-5, 26, -5, 10, 7, 10)
                .texOffs(0, 0).addBox(-4, 33, -4, 8, 2, 8)
                .texOffs(0, 0).addBox(-3, 35, -3, 6, 1, 6),
            PartPose.ZERO);
        // The texture is 64×64: the string and knot take UVs from V 24, and all five body slabs
        // share the area at the origin.
        return LayerDefinition.create(m, 64, 64);
    }

    // ----- rendu -----

    @SubscribeEvent
    public static void avantRendu(RenderPlayerEvent.Pre e) {
        // Ghost takes precedence over the balloon: the vanilla draw is cancelled and fantome()
        // draws instead, so the arm-hiding below is skipped for ghosts.
        Player p = e.getEntity();
        if (effetActif(p, 2) && p instanceof AbstractClientPlayer cp) {
            e.setCanceled(true);
            fantome(cp, e.getRenderer(), e.getPoseStack(), e.getMultiBufferSource(), e.getPackedLight(), e.getPartialTick());
            return;
        }
        // Bras droit masqué : ballon() le redessine levé après le rendu.
        if (effetActif(p, 1)) {
            // These flags sit on the renderer's model and stay false after this frame. ballon()
            // sets them back to true in the Post hook, and the ghost draw calls setAllVisible.
            e.getRenderer().getModel().rightArm.visible = false;
            e.getRenderer().getModel().rightSleeve.visible = false;
        }
    }

    /** La silhouette du joueur, translucide — sa peau et son animation. */
    private static void fantome(AbstractClientPlayer p, PlayerRenderer r, PoseStack ps,
                                MultiBufferSource buf, int lumiere, float pt) {
        PlayerModel<AbstractClientPlayer> model = r.getModel();

        // Repère joueur (échelle, orientation) comme le rendu vanilla.
        ps.pushPose();
        // Body and head yaw use angle-aware interpolation so a wrap from 359° to 1° is not
        // interpolated the long way; pitch uses plain lerp.
        float corps = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        float tete = Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
        float tangage = Mth.lerp(pt, p.xRotO, p.getXRot());
        // Faces the body yaw, flips X and Y into model space, scales by 15/16, then shifts down so
        // the model's origin lands at the feet.
        ps.mulPose(Axis.YP.rotationDegrees(180 - corps));
        ps.scale(-1, -1, 1);
        ps.scale(0.9375f, 0.9375f, 0.9375f);
        ps.translate(0, -1.501, 0);

        float pos = p.walkAnimation.position(pt);
        // Walk speed is capped at 1 so the limb swing does not overshoot during fast movement.
        float vit = Math.min(1, p.walkAnimation.speed(pt));
        // The model fields are set by hand here because cancelling the event skips the renderer's
        // own draw.
        model.attackTime = p.getAttackAnim(pt);
        model.riding = false;
        model.young = false;
        model.crouching = p.isCrouching();
        model.setAllVisible(true);   // le bras droit a pu être masqué pour le ballon — le fantôme le reprend
        model.prepareMobModel(p, pos, vit, pt);
        // Head yaw is passed relative to the body. The age uses tickCount plus the partial tick so
        // the animation stays smooth between ticks.
        model.setupAnim(p, pos, vit, p.tickCount + pt, tete - corps, tangage);

        // Uses a translucent render type over the player's own skin, with an ARGB tint of alpha
        // 0.4 and a light blue colour (R 0.8, G 0.9, B 1).
        VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucent(p.getSkin().texture()));
        model.renderToBuffer(ps, vc, lumiere, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(0.4f, 0.8f, 0.9f, 1));
        ps.popPose();
    }

    /**
     * Draws one ice block stretched to the hitbox plus margins. Width becomes bbWidth + 0.5 on X
     * and Z, and height becomes bbHeight + 0.25, so a 0.6×1.8 player gets a 1.1 × 2.05 block. It
     * is centred on the feet and sunk by 0.05.
     */
    private static void glacon(Player p, RenderPlayerEvent.Post e) {
        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        float yaw = Mth.lerp(e.getPartialTick(), p.yBodyRotO, p.yBodyRot);
        float large = p.getBbWidth() + 0.5f;
        float haut = p.getBbHeight() + 0.25f;
        // Rotating before the −large/2 translation turns the block about the player's vertical
        // axis, so it follows the body yaw.
        ps.mulPose(Axis.YP.rotationDegrees(-yaw));
        ps.translate(-large / 2, -0.05, -large / 2);
        ps.scale(large, haut, large);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
            Blocks.ICE.defaultBlockState(), ps, e.getMultiBufferSource(), e.getPackedLight(), OverlayTexture.NO_OVERLAY);
        ps.popPose();
    }

    @SubscribeEvent
    public static void apresRendu(RenderPlayerEvent.Post e) {
        Player p = e.getEntity();
        // The ice and balloon checks are independent, so both can draw in the same frame.
        if (effetActif(p, 0)) glacon(p, e);
        if (effetActif(p, 1) && p instanceof AbstractClientPlayer cp) ballon(cp, e);
    }

    /**
     * Baked once on first use and kept for the session; it relies on the layer that ClientSetup
     * registered.
     */
    private static ModelPart ballon;

    /** Le bras droit du joueur levé, tenant un ballon qui oscille. */
    private static void ballon(AbstractClientPlayer p, RenderPlayerEvent.Post e) {
        // The lazy bake means the baked model is only requested when a balloon first appears.
        if (ballon == null) ballon = Minecraft.getInstance().getEntityModels().bakeLayer(COUCHE_BALLON).getChild("ballon");
        float pt = e.getPartialTick();
        float t = p.tickCount + pt;
        PlayerModel<AbstractClientPlayer> m = e.getRenderer().getModel();
        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        // Rebuilds the same model-space transform that fantome() uses, so the arm lines up with
        // the body.
        float corps = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        ps.mulPose(Axis.YP.rotationDegrees(180 - corps));
        ps.scale(-1, -1, 1);
        ps.scale(0.9375f, 0.9375f, 0.9375f);
        ps.translate(0, -1.501, 0);
        ModelPart bras = m.rightArm, manche = m.rightSleeve;
        bras.visible = true;
        manche.visible = true;
        // An X rotation of π swings the arm from hanging down to pointing straight up.
        bras.xRot = (float) Math.PI;   // levé droit au ciel
        bras.yRot = 0;
        bras.zRot = -0.12f;            // léger écart vers l'extérieur
        // The sleeve overlay copies the arm's pose so the two stay aligned.
        manche.copyFrom(bras);
        VertexConsumer peau = e.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(p.getSkin().texture()));
        bras.render(ps, peau, e.getPackedLight(), OverlayTexture.NO_OVERLAY);
        manche.render(ps, peau, e.getPackedLight(), OverlayTexture.NO_OVERLAY);

        // Vers la main levée, puis léger balancement du ballon.
        ps.translate(-0.3875f, -0.53125f, 0f);
        ps.scale(-1, -1, 1);           // retourne le repère : la ficelle monte
        // Two sways of at most ±8° on different axes with different rates (0.11 and 0.09 per
        // tick), so the swing does not settle into one simple loop.
        ps.mulPose(Axis.XP.rotationDegrees(Mth.sin(t * 0.11f) * 8));
        ps.mulPose(Axis.ZP.rotationDegrees(Mth.cos(t * 0.09f) * 8));
        // Baudruche ×1.3.
        ps.scale(1.3f, 1.3f, 1.3f);
        VertexConsumer vc = e.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(TEX_BALLON));
        ballon.render(ps, vc, e.getPackedLight(), OverlayTexture.NO_OVERLAY);
        ps.popPose();
    }

    // ----- déplacement du glaçon, sol du fantôme -----

    private static double yAvant = Double.NaN;

    /**
     * The Pre tick records the starting height and overrides velocity before the player moves;
     * tickFin reads that height afterwards.
     */
    @SubscribeEvent
    public static void tickDebut(ClientTickEvent.Pre e) {
        LocalPlayer p = Minecraft.getInstance().player;
        // With no player, for example after leaving a world, every stored effect is dropped.
        if (p == null) { FIN.clear(); return; } // plus de joueur : on oublie tous les effets
        // Hauteur de départ du tick, retenue seulement en fantôme.
        yAvant = fantome(p) ? p.getY() : Double.NaN;
        if (effetActif(p, 0)) {   // glaçon : avance dans la direction du regard, à vitesse fixe
            // With pitch 0, directionFromRotation gives a horizontal unit vector, so speed stays
            // 0.5 whatever the player looks at. The vertical component is kept, so gravity and
            // jumps still apply.
            Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 v = p.getDeltaMovement();
            p.setDeltaMovement(dir.x * VITESSE_GLACON, v.y, dir.z * VITESSE_GLACON);
        }
    }

    @SubscribeEvent
    public static void tickFin(ClientTickEvent.Post e) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) { FIN.clear(); return; }
        // NaN means ghost mode was off when the tick started. Both checks are needed because the
        // effect can start or end between the two hooks.
        if (Double.isNaN(yAvant) || !fantome(p)) return;
        sol(p, yAvant);
    }

    /** Si le joueur est descendu à travers des blocs pendant ce tick, le repose sur le plus haut sommet de
     *  collision situé entre son ancienne et sa nouvelle hauteur. */
    private static void sol(LocalPlayer p, double avant) {
        // Only a downward move is corrected.
        double y = p.getY();
        if (y >= avant) return;
        Level level = p.level();
        AABB box = p.getBoundingBox();
        double meilleur = Double.NEGATIVE_INFINITY;
        // les 4 coins du pied, un peu en retrait
        for (double x : new double[]{box.minX + 0.05, box.maxX - 0.05})
        for (double z : new double[]{box.minZ + 0.05, box.maxZ - 0.05}) {
            // Scans each block row from the old feet height down to one row below the new one. For
            // example, avant 65.0 and y 63.4 scan rows 65 down to 62. A full block at row 63 has
            // its top at 64, which lies in (63.4, 65.0] and is kept.
            for (int by = Mth.floor(avant + 0.001); by >= Mth.floor(y) - 1; by--) {
                var q = BlockPos.containing(x, by, z);
                VoxelShape forme = level.getBlockState(q)
                    .getCollisionShape(level, q);
                if (forme.isEmpty()) continue;
                // forme.max(Y) is the shape's top within its block, so slabs and other partial
                // shapes give fractional tops.
                double dessus = by + forme.max(Direction.Axis.Y);
                // The small tolerance still accepts a surface exactly at the old height, such as
                // the floor the player was standing on.
                if (dessus <= avant + 0.0001 && dessus > y) meilleur = Math.max(meilleur, dessus);
            }
        }
        // If no surface was crossed, the descent is left as it is.
        if (meilleur == Double.NEGATIVE_INFINITY) return;
        // The player is placed on the highest crossed top, vertical speed is set to zero, and it
        // is marked grounded so it does not sink again next tick. Resetting fall distance drops
        // the distance counted while passing through the blocks.
        p.setPos(p.getX(), meilleur, p.getZ());
        Vec3 v = p.getDeltaMovement();
        p.setDeltaMovement(v.x, 0, v.z);
        p.setOnGround(true);
        p.resetFallDistance();
    }
}
