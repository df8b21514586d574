/*
 * Wakes a Raoull entity (reveil) or passes it a list of orders. handle looks for the nearest
 * RaoullEntity within 48 blocks whose peutEcouter accepts the player. If none is found and an
 * order is AU_PIED, it falls back to the first Raoull entity owned by the player in any loaded
 * level. The request is logged, and then either ecouter or ordonner is called.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.raoull.Ordre;
import fr.zenvozo.rphone.raoull.Raoull;
import fr.zenvozo.rphone.raoull.RaoullEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ordres de Raoull envoyés par le client, transmis à l'entité proche du joueur.
 * Au plus 8 ordres sont écrits et lus.
 */
public class C2SRaoullOrdre implements CustomPacketPayload {
    public static final Type<C2SRaoullOrdre> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_raoull_ordre"));
    public static final StreamCodec<FriendlyByteBuf, C2SRaoullOrdre> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SRaoullOrdre::new);

    public final boolean reveil;
    public final List<Ordre> ordres;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SRaoullOrdre(boolean reveil, List<Ordre> ordres) {
        this.reveil = reveil;
        this.ordres = ordres;
    }

    public C2SRaoullOrdre(FriendlyByteBuf buf) {
        this.reveil = buf.readBoolean();
        int n = Math.min(buf.readVarInt(), 8);
        this.ordres = new ArrayList<>(n);
        for (int i = 0; i < n; i++) this.ordres.add(Ordre.lire(buf));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(reveil);
        // The count written is clamped the same way as the list below, so the reader sees a count
        // that matches the orders that follow.
        buf.writeVarInt(Math.min(ordres.size(), 8));
        for (int i = 0; i < Math.min(ordres.size(), 8); i++) ordres.get(i).ecrire(buf);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Players and levels that are not server-side are dropped here.
            if (!(ctx.player() instanceof ServerPlayer p) || !(p.level() instanceof ServerLevel sl)) return;
            // l'entité la plus proche qui accepte ce joueur
            var r = sl.getEntitiesOfClass(RaoullEntity.class, p.getBoundingBox().inflate(48),
                    e -> e.peutEcouter(p.getUUID())).stream()
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(p))).orElse(null);
            // AU_PIED : on cherche aussi le compagnon du joueur dans tous les mondes
            boolean auPied = ordres.stream().anyMatch(o -> o.action() == Ordre.Action.AU_PIED);
            // The owner fallback stops at the first owned entity found, in the order getAllLevels
            // returns the levels.
            if (r == null && auPied) {
                for (ServerLevel l : sl.getServer().getAllLevels()) {
                    for (RaoullEntity e : l.getEntities(Raoull.ENTITE.get(),
                            e -> p.getUUID().equals(e.getOwnerUUID()))) {
                        r = e;
                        break;
                    }
                    if (r != null) break;
                }
            }
            if (r == null) return;
            RPhone.LOGGER.info("[RPhone] Raoull recoit {} de {}",
                    reveil ? "REVEIL" : ordres.stream().map(o -> o.action().name()).toList(),
                    p.getGameProfile().getName());
            // When reveil is set, the orders are not passed on. An AU_PIED among them still
            // widened the search above.
            if (reveil) {
                r.ecouter(p);
            } else {
                r.ordonner(p, ordres);
            }
        });
    }
}
