/*
 * Shows a client-side preview of the structure stored in a held PlaceurItem, anchored on the block
 * in front of the aimed face and turned to match the player's facing. On each frame, after
 * translucent blocks, `rendu` draws the server-supplied ghost, a translucent footprint and three
 * line boxes. Every 10 game ticks, `tick` refreshes an overlay message. The ghost is requested
 * through `fantome`, arrives in parts through `recevoirPartie` and is cached per chantier. The
 * three static maps are shared by these paths and are cleared together once the placer has been
 * out of hand long enough.
 */
package fr.zenvozo.amelioration.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.bloc.PlaceurItem;
import fr.zenvozo.amelioration.client.anim.Fantome;
import fr.zenvozo.amelioration.net.C2SApercu;
import fr.zenvozo.amelioration.net.Compression;
import fr.zenvozo.amelioration.net.Net;
import fr.zenvozo.amelioration.travaux.Placement;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Prévisualisation de la structure tenue en main : enceinte jaune clignotante, premier plan, coin visé et fantôme
 * des blocs, orientés selon le regard du joueur. Le fantôme est demandé au serveur via {@link C2SApercu}.
 */
@EventBusSubscriber(modid = "amelioration", value = Dist.CLIENT)
public final class ApercuPlaceur {
  private ApercuPlaceur() {}

  /**
   * Decoded ghosts keyed by chantier string; an entry stays until the global clear in `tick`, so a
   * ghost is fetched at most once per session of holding the item.
   */
  private static final Map<String, Fantome> FANTOMES = new HashMap<>();
  /**
   * Time in milliseconds of the last request sent per chantier, used to throttle retries.
   */
  private static final Map<String, Long> DEMANDES = new HashMap<>();
  /** Réassemblage des fantômes arrivés en plusieurs parties. */
  private static final Map<String, byte[][]> RECEPTION = new HashMap<>();
  /** Contrôles (un tous les 10 ticks) sans placeur en main : au-delà, les fantômes sont libérés. */
  private static int sansBloc;

  /** Une partie du fantôme reçue du serveur — les parties hors bornes sont ignorées. */
  public static void recevoirPartie(String chantier, int index, int total, byte[] donnees) {
    // At most 64 parts are accepted, and the index must fall inside the announced total.
    if (total <= 0 || total > 64 || index < 0 || index >= total) return;
    // The buffer is sized by the total announced in the first part received for this chantier.
    byte[][] parts = RECEPTION.computeIfAbsent(chantier, k -> new byte[total][]);
    // If a later part announces a different total, the whole partial assembly is dropped, this
    // part included, and must be resent.
    if (parts.length != total) { RECEPTION.remove(chantier); return; }
    parts[index] = donnees;
    // Waits until every slot is filled; a repeated index simply overwrites the earlier bytes.
    for (byte[] x : parts) if (x == null) return;
    // Removed before decoding so that a failed decode leaves no half-finished entry blocking new
    // requests.
    RECEPTION.remove(chantier);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] x : parts) out.writeBytes(x);
    // un flux illisible donne un fantôme vide
    int[] pos = new int[0], etats = new int[0];
    try {
      // The decompressed stream is a varint count n followed by n varint pairs (position, state);
      // for example, n=2 gives four more varints filling pos[0], etats[0], pos[1], etats[1].
      FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.wrappedBuffer(Compression.decompresser(out.toByteArray())));
      int n = b.readVarInt();
      pos = new int[n];
      etats = new int[n];
      for (int i = 0; i < n; i++) { pos[i] = b.readVarInt(); etats[i] = b.readVarInt(); }
    } catch (Exception e) {
      Amelioration.LOGGER.error("Apercu du chantier illisible", e);
      // Reset because the arrays may already have been allocated and only partly filled when the
      // read failed.
      pos = new int[0];
      etats = new int[0];
    }
    // Even an empty ghost is cached, which stops `fantome` from requesting it again.
    FANTOMES.put(chantier, new Fantome(pos, etats));
  }

  /** Fantôme du chantier, demandé au serveur s'il manque ; {@code null} tant qu'il n'est pas reçu. */
  private static @Nullable Fantome fantome(String chantier) {
    Fantome f = FANTOMES.get(chantier);
    if (f == null) {
      // demande rejouée toutes les 5 s tant que rien n'arrive
      long maintenant = System.currentTimeMillis();
      Long d = DEMANDES.get(chantier);
      // With a request sent at 1000 ms, calls at 4000 ms send nothing and a call at 6001 ms
      // resends; nothing is sent while parts for this chantier are still arriving.
      if ((d == null || maintenant - d > 5000) && !RECEPTION.containsKey(chantier)) {
        DEMANDES.put(chantier, maintenant);
        Net.versServeur(new C2SApercu(chantier));
      }
    }
    return f;
  }

  /** Fantôme placé comme au collage : quart de tour autour du coin. */
  private static Matrix4f placer(Matrix4f m, Rotation r) {
    // The Y rotation turns the unit cell out of [0,1], and the translation shifts it back. For
    // example, with CLOCKWISE_90 the vertex (0,0,1) rotates to (-1,0,0), then moves to (0,0,0).
    return switch (r) {
      case NONE -> m;
      case CLOCKWISE_90 -> m.translate(1, 0, 0).rotateY(-Mth.HALF_PI);
      case CLOCKWISE_180 -> m.translate(1, 0, 1).rotateY((float) Math.PI);
      case COUNTERCLOCKWISE_90 -> m.translate(0, 0, 1).rotateY(Mth.HALF_PI);
    };
  }

  /**
   * Returns the main-hand stack only if it is a PlaceurItem carrying data; otherwise it returns
   * null.
   */
  private static @Nullable ItemStack tenu(LocalPlayer p) {
    ItemStack s = p.getMainHandItem();
    return s.getItem() instanceof PlaceurItem && PlaceurItem.donnees(s) != null ? s : null;
  }

  /**
   * b holds two corners (x,y,z, then x,y,z) relative to the origin. Rotating can swap their order,
   * hence the min/max, and the +1 makes the box cover the far block. For example, b=[0,0,0,2,1,3]
   * with NONE spans o to o+(3,2,4).
   */
  private static AABB boite(BlockPos o, int[] b, Rotation r) {
    BlockPos a = Placement.tourner(b[0], b[1], b[2], r), z = Placement.tourner(b[3], b[4], b[5], r);
    return new AABB(
        o.getX() + Math.min(a.getX(), z.getX()), o.getY() + Math.min(a.getY(), z.getY()), o.getZ() + Math.min(a.getZ(), z.getZ()),
        o.getX() + Math.max(a.getX(), z.getX()) + 1, o.getY() + Math.max(a.getY(), z.getY()) + 1,
        o.getZ() + Math.max(a.getZ(), z.getZ()) + 1);
  }

  @SubscribeEvent
  public static void rendu(RenderLevelStageEvent e) {
    // Only one stage is handled, so the preview is drawn once per frame.
    if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer p = mc.player;
    if (p == null || mc.level == null) return;
    ItemStack s = tenu(p);
    if (s == null) return;
    CompoundTag donnees = PlaceurItem.donnees(s);
    if (donnees == null) return;
    ListTag boites = donnees.getList("Boites", Tag.TAG_INT_ARRAY);
    if (boites.isEmpty()) return;

    BlockHitResult bh = PlaceurItem.viser(p, e.getPartialTick().getGameTimeDeltaPartialTick(false));
    if (bh == null) return;
    // The anchor is the empty block against the hit face; aiming at the top of a block at y=64
    // gives y=65.
    BlockPos o = bh.getBlockPos().relative(bh.getDirection());
    Rotation r = Placement.depuisRegard(p.getDirection());

    // Because the list was checked non-empty, union is never null past this loop.
    AABB union = null;
    for (int i = 0; i < boites.size(); i++) {
      AABB b = boite(o, boites.getIntArray(i), r);
      union = union == null ? b : union.minmax(b);
    }
    // The first box is outlined on its own, slightly inflated so its lines sit outside the
    // enclosure's.
    AABB premier = boite(o, boites.getIntArray(0), r);
    // Alpha oscillates between 0.5 and 1.0 over about 1.13 s (2π × 180 ms).
    float clignote = 0.75f + 0.25f * (float) Math.sin(System.currentTimeMillis() / 180.0);

    Vec3 cam = e.getCamera().getPosition();
    PoseStack ps = e.getPoseStack();
    ps.pushPose();
    // Positions are built in world coordinates, so the pose is shifted by the camera position.
    ps.translate(-cam.x, -cam.y, -cam.z);
    MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();

    // le fantôme d'abord, les lignes par-dessus
    Fantome f = fantome(donnees.getString("Chantier"));
    if (f != null && !f.vide()) {
      // The pose and normal matrices are copied so the ghost's placement and rotation never leak
      // into ps; 0xF000F0 is full-bright packed light.
      Matrix4f mf = placer(new Matrix4f(ps.last().pose()).translate(o.getX(), o.getY(), o.getZ()), r);
      f.dessiner(mc.level, o, mf, new Matrix3f(ps.last().normal()), buf, 0xF000F0);
    }

    // l'emprise au sol
    VertexConsumer q = buf.getBuffer(RenderType.debugQuads());
    Matrix4f m = ps.last().pose();
    // Lifted 0.02 above the floor so the quad does not z-fight with the ground's top face.
    float y = (float) union.minY + 0.02f;
    q.addVertex(m, (float) union.minX, y, (float) union.minZ).setColor(1f, 0.82f, 0.29f, 0.18f);
    q.addVertex(m, (float) union.minX, y, (float) union.maxZ).setColor(1f, 0.82f, 0.29f, 0.18f);
    q.addVertex(m, (float) union.maxX, y, (float) union.maxZ).setColor(1f, 0.82f, 0.29f, 0.18f);
    q.addVertex(m, (float) union.maxX, y, (float) union.minZ).setColor(1f, 0.82f, 0.29f, 0.18f);
    // The quad batch is flushed before the line buffer is requested.
    buf.endBatch(RenderType.debugQuads());

    VertexConsumer l = buf.getBuffer(RenderType.lines());
    LevelRenderer.renderLineBox(ps, l, union, 1f, 0.82f, 0.29f, clignote);                 // enceinte — jaune de signalisation
    LevelRenderer.renderLineBox(ps, l, premier.inflate(0.02), 0.95f, 0.95f, 1f, 0.9f);     // premier plan — blanc bleuté
    // The anchor block itself is outlined in red, slightly inflated.
    LevelRenderer.renderLineBox(ps, l, new AABB(o).inflate(0.05), 1f, 0.3f, 0.3f, 1f);     // coin
    buf.endBatch(RenderType.lines());
    ps.popPose();
  }

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post e) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || mc.level == null || mc.screen != null) return;
    // Checks run only on every tenth game tick, and not while a screen is open.
    if (mc.level.getGameTime() % 10 != 0) return;
    ItemStack s = tenu(mc.player);
    // sansBloc counts checks, not ticks: 60 checks of 10 ticks each are 600 ticks.
    if (s == null) {
      if (++sansBloc > 60) { FANTOMES.clear(); DEMANDES.clear(); RECEPTION.clear(); } // ~30 s sans placeur
      return;
    }
    sansBloc = 0;
    CompoundTag t = PlaceurItem.donnees(s);
    if (t == null) return;
    ListTag boites = t.getList("Boites", Tag.TAG_INT_ARRAY);
    // These are the largest extents per axis among the boxes, unrotated, not the size of their
    // union; a single box [0,0,0,2,1,3] shows 3×2×4.
    int lx = 0, ly = 0, lz = 0;
    for (int i = 0; i < boites.size(); i++) {
      int[] b = boites.getIntArray(i);
      lx = Math.max(lx, b[3] - b[0] + 1);
      ly = Math.max(ly, b[4] - b[1] + 1);
      lz = Math.max(lz, b[5] - b[2] + 1);
    }
    boolean vise = PlaceurItem.viser(mc.player, 1f) != null;
    Component msg = vise
        ? Txt.t("apercu.pret", t.getString("Premier"), lx + "×" + ly + "×" + lz).withStyle(ChatFormatting.GOLD)
        : Txt.t("apercu.vise").withStyle(ChatFormatting.YELLOW);
    // The overlay is rewritten on each check, so it disappears soon after the placer leaves the
    // hand.
    mc.gui.setOverlayMessage(msg, false);
  }
}
