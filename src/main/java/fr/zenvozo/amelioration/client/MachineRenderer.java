/*
 * Draws an animated status display for a machine block entity each frame from the CompoundTag
 * returned by `be.affichage()`. `render` turns the pose stack to match FACING and works out from
 * TDebut/TDuree and the game time whether an evolution is running. It then draws one of four
 * front-screen states (not configured, in progress, negative level, normal). After that it draws
 * the side lights, two gauge needles, a liquid tank with bubbles, a top lamp and a spinning roof
 * piece. Coordinates are given in model pixels and converted by `x()` (which mirrors the
 * horizontal axis) and by dividing by 16. Text goes through `texteCentre` then `texte`, and boxes
 * through `boite`/`boiteLocale` then `cube` then `sommet`.
 */
package fr.zenvozo.amelioration.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.bloc.MachineBlock;
import fr.zenvozo.amelioration.bloc.MachineBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Rend, sur la face avant de la machine, un écran de progression qui décrit la
 *  ressource en cours : son niveau, son prochain palier, et les ressources
 *  déjà/encore à fournir. */
public class MachineRenderer implements BlockEntityRenderer<MachineBlockEntity> {

    /**
     * Texture for the flat coloured parts (bar, needles, lights, tank, bubbles); the colour comes
     * from each vertex's ARGB.
     */
    private static final ResourceLocation BLANC =
            Amelioration.id("textures/misc/blanc.png");

    /**
     * Texture used for the top lamp and the first two roof-piece boxes.
     */
    private static final ResourceLocation GRAIN =
            Amelioration.id("textures/misc/grain.png");

    /**
     * Packed light with block and sky light both at 240 (level 15), so parts drawn with it ignore
     * world lighting; parts drawn with `light` follow the world instead.
     */
    private static final int LUM = 0x00F000F0;

    /** Profondeurs (en px du modèle) de l'écran et du titre. */
    private static final float D_ECRAN = 5.97F;
    private static final float D_TITRE = 5.47F;

    /**
     * Taken from the renderer context and used both to measure text width and to draw it.
     */
    private final Font font;

    public MachineRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    /**
     * Keeps rendering when the block's own position is off screen; the roof piece is placed
     * outside the unit block (see the translate below).
     */
    @Override public boolean shouldRenderOffScreen(MachineBlockEntity be) { return true; }
    public int getViewDistance() { return 96; }
    /**
     * The culling box comes from the block entity rather than the default one-block box.
     */
    @Override public AABB getRenderBoundingBox(MachineBlockEntity be) { return be.getRenderBoundingBox(); }

    @Override
    public void render(MachineBlockEntity be, float pt, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState st = be.getBlockState();
        // Bails out when the state has no FACING or there is no level; `getGameTime` below needs
        // the level.
        if (!st.hasProperty(MachineBlock.FACING) || be.getLevel() == null) return;

        Direction facing = st.getValue(MachineBlock.FACING);
        // Display data read below: Ok, TDebut, TDuree, Niveau, TCible, Nb, Actuel, Suivant, Pret,
        // Liste, Couts, Completes.
        CompoundTag d = be.affichage();
        // Time in ticks plus the partial tick, so every animation below moves smoothly between
        // ticks.
        final float temps = be.getLevel().getGameTime() + pt;

        poseStack.pushPose();
        // Oriente selon FACING autour du centre du bloc.
        poseStack.translate(0.5, 0.0, 0.5);
        // Turns the model by 180 minus the facing's yaw: NORTH (yaw 180) gives 0°, SOUTH (yaw 0)
        // gives 180°.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5, 0.0, -0.5);

        // Checked first: when false, only the configuration prompt is shown on the screen.
        final boolean ok = d.getBoolean("Ok");

        // --- Travaux : TDebut + TDuree, en gameTime ---
        boolean travaux = false;
        float avance = 0.0F;
        // With TDebut 1000 and TDuree 200: at time 1100, t=100 and avance=0.5; at 1205, t=205 ≤
        // 210, so still in progress with avance clamped to 1. The window is 5 ticks before the
        // start to 10 ticks after the end.
        if (d.contains("TDebut")) {
            float t = temps - d.getLong("TDebut");
            // The floor of 1 keeps the division below from being by zero.
            int dur = Math.max(1, d.getInt("TDuree"));
            if (t >= -5.0F && t <= dur + 10) {
                travaux = true;
                avance = Mth.clamp(t / (float) dur, 0.0F, 1.0F);
            }
        }

        // --- Titre de l'écran de la face avant ---
        texteCentre(poseStack, buffers, Tr.s("machine.titre"), 32.0F, 40.90F,
                3.4F, 28.0F, 0xFFFFFFFF, 0xFF4A2A8A, D_TITRE);

        // Screen state priority: not configured, then in progress, then negative Niveau, then the
        // normal view.
        if (!ok) {
            // ===== Pas encore configurée =====
            texteCentre(poseStack, buffers, Tr.s("machine.a_configurer"), 32.0F, 27.50F,
                    2.4F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            texteCentre(poseStack, buffers, Tr.s("machine.clic_creatif"), 32.0F, 23.50F,
                    1.8F, 34.0F, 0xFFB8E8FF, 0xFF0A1830, D_ECRAN);
        } else if (travaux) {
            // ===== Évolution en cours =====
            texteCentre(poseStack, buffers, Tr.s("machine.travaux"), 32.0F, 32.60F,
                    3.0F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            // Percentage rounded to an integer, e.g. avance 0.5 gives "50 %".
            texteCentre(poseStack, buffers, Math.round(avance * 100.0F) + " %", 32.0F, 28.80F,
                    5.0F, 34.0F, 0xFFFFFFFF, 0xFF1A1440, D_ECRAN);
            texteCentre(poseStack, buffers,
                    Tr.s("machine.niveau_vers", d.getInt("Niveau"), d.getInt("TCible")),
                    32.0F, 22.60F, 1.9F, 34.0F, 0xFF8FF3DE, 0xFF0A2A24, D_ECRAN);
            // Barre de progression dans la face avant
            quad(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)), poseStack.last(),
                    15.5F, 17.60F, 48.5F, 20.40F, D_ECRAN, 0xFF0B1024, LUM);
            // Right edge of the fill: 15.8 px when avance is 0, 48.2 px when it is 1, inside the
            // 15.5–48.5 background.
            float fin = 15.8F + avance * 32.4F;
            // Scroll offset from 0 up to 2 px, repeating every 8 ticks.
            float decal = (temps * 0.25F) % 2.0F;
            // Each 2 px step draws a light pixel then a darker one, both clipped to 15.8..fin.
            // Starting at 13.8 + decal lets a stripe enter from the left: with decal 0, the first
            // step is empty and the next fills 15.8–16.8 light and 16.8–17.8 dark.
            for (float x = 13.8F + decal; x < fin; x += 2.0F) {
                float x0 = Math.max(15.8F, x);
                float x1 = Math.min(fin, x + 1.0F);
                if (x1 > x0) quad(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)), poseStack.last(),
                        x0, 17.90F, x1, 20.10F, 5.9599996F, 0xFF7BE36A, LUM);
                float a = Math.max(15.8F, x + 1.0F);
                float b = Math.min(fin, x + 2.0F);
                if (b > a) quad(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)), poseStack.last(),
                        a, 17.90F, b, 20.10F, 5.9599996F, 0xFF4CB040, LUM);
            }
        } else if (d.getInt("Niveau") < 0) {
            texteCentre(poseStack, buffers, Tr.s("machine.pose1"), 32.0F, 29.50F,
                    3.0F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            texteCentre(poseStack, buffers, Tr.s("machine.pose2"), 32.0F, 25.80F,
                    3.0F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            texteCentre(poseStack, buffers, Tr.s("machine.vise"), 32.0F, 21.00F,
                    1.6F, 34.0F, 0xFFB8E8FF, 0xFF0A1830, D_ECRAN);
        } else {
            // Niveau is shown 0-based on the left, and the right counter is 1-based: Niveau 2 with
            // Nb 5 shows "3/5".
            final int n = d.getInt("Niveau");
            texte(poseStack, buffers, Tr.s("machine.niveau", n), 15.20F, 32.60F,
                    2.0F, 20.0F, 0xFF8FF3DE, 0xFF0A2A24, D_ECRAN);
            String prog = (n + 1) + "/" + d.getInt("Nb");
            float lp = largeur(prog, 1.6F);
            // Right-aligned by starting the text at 48.8 px minus its measured width.
            texte(poseStack, buffers, prog, 48.80F - lp, 32.40F, 1.6F, 10.0F, 0xFFB8E8FF, 0xFF0A1830, D_ECRAN);

            // An empty Actuel shows the "aucun" label instead.
            texteCentre(poseStack, buffers, d.getString("Actuel").isEmpty()
                            ? Tr.s("machine.aucun") : d.getString("Actuel"),
                    32.0F, 29.60F, 3.4F, 34.0F, 0xFFFFFFFF, 0xFF1A1440, D_ECRAN);

            String prochain = d.getString("Suivant");
            // An empty Suivant means there is no next level; this also skips the resource list
            // below.
            if (prochain.isEmpty()) {
                texteCentre(poseStack, buffers, Tr.s("machine.max"), 32.0F, 24.80F,
                        2.4F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            } else if (d.getBoolean("Pret")) {
                // Blinks: shown for 8 ticks, hidden for 8 ticks.
                if (((int) (temps / 8.0F)) % 2 == 0) {
                    texteCentre(poseStack, buffers, Tr.s("machine.pret"), 32.0F, 25.20F,
                            2.0F, 34.0F, 0xFF7BE36A, 0xFF0A2A0A, D_ECRAN);
                }
            } else {
                // Arrow prefix followed by the next resource's name.
                texteCentre(poseStack, buffers, "\u2192 " + prochain, 32.0F, 25.20F,
                        2.0F, 34.0F, 0xFFFFD454, 0xFF3A2400, D_ECRAN);
            }

            // Liste des ressources à fournir
            if (!prochain.isEmpty()) {
                // Type id 10 is the NBT compound tag, so only compound entries are listed.
                ressources(poseStack, buffers, d.getList("Liste", 10), be);
            }
        }

        // --- Panneau latéral ---
        // Jusqu'à 4 ressources nécessaires : un témoin par ressource, allumé quand
        // elle est complète. Pendant les travaux, ils s'allument à tour de rôle.
        final int couts = d.getInt("Couts");
        // Bitmask in which bit i marks resource i as complete.
        final int completes = d.getInt("Completes");
        final float[] pu = { 9.0F, 15.0F, 49.0F, 55.0F };
        final int[] couleur = { 0xFFFFB0D6, 0xFFB8F0FF, 0xFFC8FFB8, 0xFFFFF0A0 };
        for (int i = 0; i < 4; i++) {
            // In progress, exactly one light is on, moving to the next every 4 ticks. Otherwise
            // light i is on when i < Couts and its bit is set, e.g. Couts 3 and Completes 0b101
            // light 0 and 2.
            boolean allume = travaux
                    ? ((int) (temps / 4.0F)) % 4 == i
                    : i < couts && (completes & (1 << i)) != 0;
            if (allume) boite(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)),
                    poseStack.last(), pu[i] - 1.6F, 13.50F, 4.40F, pu[i] + 1.6F, 13.90F, 7.60F,
                    couleur[i], LUM);
        }

        // --- Jauges latérales ---
        // Gauche : progression dans les niveaux ; droite : complétude des coûts.
        // Pendant les travaux : avancement (avec tremblement) à gauche,
        // oscillation à droite.
        final float nb = Math.max(1, d.getInt("Nb") - 1);
        final float c1 = travaux ? avance
                : Mth.clamp(Math.max(0, d.getInt("Niveau")) / nb, 0.0F, 1.0F);
        // The cost gauge is full when nothing is required; otherwise it is completed bits over
        // Couts, e.g. 0b101 over 3 gives 0.67. In progress it swings between 0.1 and 0.9.
        final float c2 = travaux ? 0.5F + 0.4F * Mth.sin(temps * 0.60F)
                : couts == 0 ? 1.0F : Integer.bitCount(completes) / (float) couts;
        // In progress, a ±0.04 tremble is added before `aiguille` clamps the value.
        aiguille(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)),
                poseStack.last(), 22.0F, 8.50F, c1 + (travaux ? Mth.sin(temps * 1.3F) * 0.04F : 0.0F));
        aiguille(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)),
                poseStack.last(), 42.0F, 8.50F, c2);

        // --- Réservoir : niveau ondulant, teinte changeante pendant les travaux ---
        final float niveau = travaux
                ? 14.0F + 7.0F * Mth.sin(temps * 0.12F)
                : 11.0F + 0.5F * Mth.sin(temps * 0.05F);
        // The tinted colours have alpha 0xC8, which is why the tank uses the translucent render
        // type.
        final int coulLiquide = travaux ? teinte(temps * 0.01F) : 0xC87BE36A;
        boite(buffers.getBuffer(RenderType.entityTranslucent(BLANC)), poseStack.last(),
                2.10F, 8.10F, 13.10F, 7.90F, 8.10F + niveau, 18.90F, coulLiquide, LUM);
        // Bulles (plus nombreuses et rapides pendant les travaux)
        int bulles = travaux ? 7 : 3;
        for (int i = 0; i < bulles; i++) {
            // Bubbles rise and wrap at the liquid height so they stay inside it; the i*3.7 term
            // staggers them.
            float h = (temps * (travaux ? 0.35F : 0.12F) + i * 3.7F) % niveau;
            // Spreads the bubbles across a 3.6 px square with different steps on each axis.
            float bx = 3.2F + (i * 1.37F) % 3.6F;
            float bz = 14.2F + (i * 2.11F) % 3.6F;
            boite(buffers.getBuffer(RenderType.entityTranslucent(BLANC)), poseStack.last(),
                    bx, 8.40F + h, bz, bx + 0.8F, 9.20F + h, bz + 0.8F, 0xE6FFFFFF, LUM);
        }

        // --- Voyant du haut ---
        boolean voyant = travaux ? ((int) (temps / 3.0F)) % 2 == 0
                : ((int) temps) % 40 < 8;
        boite(buffers.getBuffer(RenderType.entityCutoutNoCull(GRAIN)), poseStack.last(),
                30.5F, 44.00F, 17.5F, 33.5F, 47.0F, 20.5F,
                voyant ? 0xFFFF4D4D : 0xFF7A1A1A, voyant ? LUM : light);

        // --- Élément tournant sur le toit : rapide pendant les travaux, lent sinon ---
        poseStack.pushPose();
        // Pivot of the roof piece, outside the unit block: x(18) = -0.125 and 2.575 blocks up.
        poseStack.translate(x(18.0F), 2.575F, 1.1875F);
        // The tilt is applied to the geometry before the spin, so the tilted piece turns about the
        // vertical: 14° per tick in progress, 1.5° otherwise.
        poseStack.mulPose(Axis.YP.rotationDegrees(temps * (travaux ? 14.0F : 1.5F)));
        poseStack.mulPose(Axis.XP.rotationDegrees(-25.0F));
        // Offsets from the pivot, in px, with no mirroring, since `boiteLocale` skips `x()`.
        boiteLocale(buffers.getBuffer(RenderType.entityCutoutNoCull(GRAIN)), poseStack.last(),
                -3.5F, 0.4F, -3.5F, 3.5F, 1.2F, 3.5F, 0xFF4CC9F0, light);
        boiteLocale(buffers.getBuffer(RenderType.entityCutoutNoCull(GRAIN)), poseStack.last(),
                -0.3F, 1.2F, -0.3F, 0.3F, 4.0F, 0.3F, 0xFF32284C, light);
        boiteLocale(buffers.getBuffer(RenderType.entityCutoutNoCull(BLANC)), poseStack.last(),
                -0.7F, 4.0F, -0.7F, 0.7F, 5.2F, 0.7F, travaux ? 0xFFFFD454 : 0xFFFF8A5B,
                travaux ? LUM : light);
        // Closes the roof-piece pose; the next pop undoes the FACING rotation, so pushes and pops
        // stay balanced for the caller.
        poseStack.popPose();

        poseStack.popPose();
    }

    // ------------------------------------------------------------------ états

    /** Dessine jusqu'à 4 ressources : icône + compte "déjà donnée / nécessaire". */
    private void ressources(PoseStack poseStack, MultiBufferSource buffers, ListTag liste,
                            MachineBlockEntity be) {
        // At most 4 entries are drawn; later ones are ignored. An empty list shows the "gratuit"
        // label instead.
        final int n = Math.min(4, liste.size());
        if (n == 0) {
            // Aucune ressource demandée.
            texteCentre(poseStack, buffers, Tr.s("machine.gratuit"), 32.0F, 21.20F,
                    2.0F, 34.0F, 0xFF7BE36A, 0xFF0A2A0A, D_ECRAN);
            return;
        }
        final float pas = 8.5F;
        // Centres the row on 32 px: with 3 entries, debut = 23.5 and the centres are 23.5, 32 and
        // 40.5.
        float debut = 32.0F - pas * (n - 1) / 2.0F;
        for (int i = 0; i < n; i++) {
            var c = liste.getCompound(i);
            // An id that finds no registered item draws no icon, but its count is still shown.
            Item it = BuiltInRegistries.ITEM
                    .getOptional(ResourceLocation.tryParse(c.getString("Item"))).orElse(null);
            int req = c.getInt("N");
            // The delivered amount is capped at the required amount, so the count never exceeds
            // it.
            int dep = Math.min(req, c.getInt("D"));
            float uc = debut + i * pas;
            if (it != null) icone(poseStack, buffers, new ItemStack(it), uc, 21.20F, be);
            String cpt = dep + "/" + req;
            // Green when complete, yellow when partly delivered, white when nothing has been
            // given.
            int col = dep >= req ? 0xFF7BE36A : dep > 0 ? 0xFFFFD454 : 0xFFFFFFFF;
            texteCentre(poseStack, buffers, cpt, uc, 18.60F, 1.5F, 8.0F, col, 0xFF0A1830, D_ECRAN);
        }
    }

    /** Rend un item devant la face avant, à la position donnée en pixels du modèle. */
    private void icone(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack,
                       float uc, float yc, MachineBlockEntity be) {
        poseStack.pushPose();
        // Depth 0.354375 blocks (5.67 px), between the title depth and the screen depth.
        poseStack.translate(x(uc), yc / 16.0F, 0.35437497F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // Les blocs sont rendus plus grands que les autres items.
        float e = stack.getItem() instanceof BlockItem ? 0.5F : 0.26F;
        // The Z scale of 0.05 flattens the item against the screen; block items are drawn at 0.5,
        // other items at 0.26.
        poseStack.scale(e, e, 0.05F);
        // Drawn with full light and no overlay, in the fixed display context, with seed 0.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack,
                ItemDisplayContext.FIXED, LUM, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, be.getLevel(), 0);
        poseStack.popPose();
    }

    // --------------------------------------------------------------- helpers

    /** px du modèle (mesuré depuis le bord opposé) -> coordonnée x locale du bloc. */
    private static float x(float px) { return (16.0F - px) / 16.0F; }

    /**
     * Three sine waves 2.1 rad (about 120°) apart give a cycling hue; one cycle per unit of t, or
     * about 100 ticks at the rate used above. Each channel stays within 80–255, and the alpha is
     * 0xC8.
     */
    private static int teinte(float t) {
        float r = 0.5F + 0.5F * Mth.sin(t * 6.28F);
        float v = 0.5F + 0.5F * Mth.sin(t * 6.28F + 2.1F);
        float b = 0.5F + 0.5F * Mth.sin(t * 6.28F + 4.2F);
        return 0xC8000000
                | (int) ((80.0F + r * 175.0F)) << 16
                | (int) ((80.0F + v * 175.0F)) << 8
                | (int) ((80.0F + b * 175.0F));
    }

    /**
     * Splits ARGB into the r, g, b, a order `setColor` takes; alpha uses `>>>` so the sign bit
     * does not spread. The normal is transformed by the same pose.
     */
    private static void sommet(VertexConsumer c, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int argb, int lum, float nx, float ny, float nz) {
        c.addVertex(pose.pose(), x, y, z)
                .setColor((argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >>> 24) & 255)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Flat rectangle with a -Z normal at depth dist/16, mapping the whole texture (UV 0..1) onto
     * it.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose pose,
                             float x0, float yHaut, float x1, float yBas, float dist,
                             int argb, int lum) {
        float z = dist / 16.0F;
        sommet(c, pose, x(x0), yHaut / 16.0F, z, 0, 1, argb, lum, 0, 0, -1);
        sommet(c, pose, x(x1), yHaut / 16.0F, z, 1, 1, argb, lum, 0, 0, -1);
        sommet(c, pose, x(x1), yBas / 16.0F, z, 1, 0, argb, lum, 0, 0, -1);
        sommet(c, pose, x(x0), yBas / 16.0F, z, 0, 0, argb, lum, 0, 0, -1);
    }

    /** Aiguille de jauge (espace pixel du modèle). 0 = gauche, 1 = droite. */
    private static void aiguille(VertexConsumer c, PoseStack.Pose pose,
                                 float cx, float cy, float valeur) {
        // Angle in degrees: value 0 gives -150°, 0.5 gives -270° (straight up), and 1 gives -390°,
        // which equals -30°. That is a 240° sweep through the top.
        float ang = (float) Math.toRadians(-150.0F - 240.0F * Mth.clamp(valeur, 0.0F, 1.0F));
        float dx = Mth.cos(ang), dy = Mth.sin(ang);
        float l = 2.3F, e = 0.28F;
        // A perpendicular to the needle direction, scaled to the half-width e; the tip uses only
        // 0.3 of it, so the needle tapers over its 2.3 px length.
        float nx = -dy * e, ny = dx * e;
        int argb = 0xFF2B1B5A;
        float z = -0.0025F;
        float[][] p = {
                {cx - nx, cy - ny}, {cx + nx, cy + ny},
                {cx + dx * l + nx * 0.3F, cy + dy * l + ny * 0.3F},
                {cx + dx * l - nx * 0.3F, cy + dy * l - ny * 0.3F},
        };
        for (float[] q : p) sommet(c, pose, x(q[0]), q[1] / 16.0F, z, 0.5F, 0.5F, argb, LUM, 0, 0, -1);
    }

    /** Boîte axis-aligned aux coordonnées pixel du modèle. */
    private static void boite(VertexConsumer cons, PoseStack.Pose pose,
                              float ux0, float y0, float pz0, float ux1, float y1, float pz1,
                              int argb, int lum) {
        // The x ends are swapped because `x()` mirrors, so ux0 < ux1 still gives xa < xb; y and z
        // are only divided by 16.
        cube(cons, pose, x(ux1), y0 / 16.0F, pz0 / 16.0F, x(ux0), y1 / 16.0F, pz1 / 16.0F, argb, lum);
    }

    private static void boiteLocale(VertexConsumer cons, PoseStack.Pose pose,
                                    float x0, float y0, float z0, float x1, float y1, float z1,
                                    int argb, int lum) {
        // Used inside the rotated roof frame, where coordinates are offsets from the pivot and
        // must not be mirrored.
        cube(cons, pose, x0 / 16.0F, y0 / 16.0F, z0 / 16.0F, x1 / 16.0F, y1 / 16.0F, z1 / 16.0F, argb, lum);
    }

    /**
     * Emits 6 faces of 4 vertices, shaded by facing: ±Z at 0.80, ±X at 0.62, top at full colour,
     * bottom at 0.50. UVs equal face sizes in blocks, so a 16 px face spans 0..1 of the texture.
     */
    private static void cube(VertexConsumer cons, PoseStack.Pose pose,
                             float xa, float ya, float za, float xb, float yb, float zb,
                             int argb, int lum) {
        int c1 = sombre(argb, 0.80F);
        int c2 = sombre(argb, 0.62F);
        int c3 = sombre(argb, 0.50F);
        float wx = Math.abs(xb - xa), wy = Math.abs(yb - ya), wz = Math.abs(zb - za);
        sommet(cons, pose, xb, ya, za, 0, wy, c1, lum, 0, 0, -1);
        sommet(cons, pose, xa, ya, za, wx, wy, c1, lum, 0, 0, -1);
        sommet(cons, pose, xa, yb, za, wx, 0, c1, lum, 0, 0, -1);
        sommet(cons, pose, xb, yb, za, 0, 0, c1, lum, 0, 0, -1);
        sommet(cons, pose, xa, ya, zb, 0, wy, c1, lum, 0, 0, 1);
        sommet(cons, pose, xb, ya, zb, wx, wy, c1, lum, 0, 0, 1);
        sommet(cons, pose, xb, yb, zb, wx, 0, c1, lum, 0, 0, 1);
        sommet(cons, pose, xa, yb, zb, 0, 0, c1, lum, 0, 0, 1);
        sommet(cons, pose, xa, ya, za, 0, wy, c2, lum, -1, 0, 0);
        sommet(cons, pose, xa, ya, zb, wz, wy, c2, lum, -1, 0, 0);
        sommet(cons, pose, xa, yb, zb, wz, 0, c2, lum, -1, 0, 0);
        sommet(cons, pose, xa, yb, za, 0, 0, c2, lum, -1, 0, 0);
        sommet(cons, pose, xb, ya, zb, 0, wy, c2, lum, 1, 0, 0);
        sommet(cons, pose, xb, ya, za, wz, wy, c2, lum, 1, 0, 0);
        sommet(cons, pose, xb, yb, za, wz, 0, c2, lum, 1, 0, 0);
        sommet(cons, pose, xb, yb, zb, 0, 0, c2, lum, 1, 0, 0);
        sommet(cons, pose, xa, yb, za, 0, wz, argb, lum, 0, 1, 0);
        sommet(cons, pose, xa, yb, zb, wx, wz, argb, lum, 0, 1, 0);
        sommet(cons, pose, xb, yb, zb, wx, 0, argb, lum, 0, 1, 0);
        sommet(cons, pose, xb, yb, za, 0, 0, argb, lum, 0, 1, 0);
        sommet(cons, pose, xa, ya, zb, 0, wz, c3, lum, 0, -1, 0);
        sommet(cons, pose, xa, ya, za, wx, wz, c3, lum, 0, -1, 0);
        sommet(cons, pose, xb, ya, za, wx, 0, c3, lum, 0, -1, 0);
        sommet(cons, pose, xb, ya, zb, 0, 0, c3, lum, 0, -1, 0);
    }

    /**
     * Scales RGB and keeps alpha: 0xFF4CC9F0 at 0.5 becomes 0xFF266478.
     */
    private static int sombre(int argb, float k) {
        int r = (int) (((argb >> 16) & 255) * k);
        int g = (int) (((argb >> 8) & 255) * k);
        int b = (int) ((argb & 255) * k);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Largeur en unités locales d'un texte à une hauteur (px) donnée. */
    private float largeur(String s, float hauteurPx) {
        // Font width times the glyph height over 8: a 20-unit string at 1.6 px gives 4 px.
        return font.width(s) * hauteurPx / 8.0F;
    }

    /** Texte aligné à gauche, hauteur de glyphe et largeur maximale en px. */
    private void texte(PoseStack poseStack, MultiBufferSource buffers, String s,
                       float uGauche, float yHaut, float hauteurPx, float largeurMaxPx,
                       int argbTexte, int argbFont, float dist) {
        // A zero-width (e.g. empty) string draws nothing and avoids dividing by zero below.
        int w = font.width(s);
        if (w <= 0) return;
        // The smaller of the height scale and the width limit, then divided by 16 for blocks:
        // w=40, h=2, max 20 gives 0.25 (10 px wide); w=100 gives 0.2 (20 px wide, 1.6 px tall).
        float echelle = Math.min(hauteurPx / 8.0F, largeurMaxPx / w) / 16.0F;

        poseStack.pushPose();
        // Sits 0.02 px nearer than `dist` so the text is not drawn flush with the surface at that
        // depth.
        poseStack.translate(x(uGauche), yHaut / 16.0F, (dist - 0.02F) / 16.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The negative Y scale flips the font's downward y axis so the text is upright.
        poseStack.scale(echelle, -echelle, echelle);
        FormattedCharSequence ordre = Component.literal(s).getVisualOrderText();
        // Draws the text with an 8-direction outline in the `argbFont` colour.
        font.drawInBatch8xOutline(ordre, 0.0F, 0.0F, argbTexte, argbFont,
                poseStack.last().pose(), buffers, LUM);
        poseStack.popPose();
    }

    private void texteCentre(PoseStack poseStack, MultiBufferSource buffers, String s,
                             float uCentre, float yHaut, float hauteurPx, float largeurMaxPx,
                             int argbTexte, int argbFont, float dist) {
        int w = font.width(s);
        if (w <= 0) return;
        // Same scale as in `texte`, but in px, to find the drawn width: w=40, h=3.4, max 28 gives
        // 0.425, so 17 px wide and a left edge of 32 − 8.5 = 23.5.
        float echelle = Math.min(hauteurPx / 8.0F, largeurMaxPx / w);
        float xGauche = uCentre - w * echelle / 2.0F;
        texte(poseStack, buffers, s, xGauche, yHaut, hauteurPx, largeurMaxPx, argbTexte, argbFont, dist);
    }
}
