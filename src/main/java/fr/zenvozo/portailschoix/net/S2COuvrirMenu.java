/*
 * Sends one portal's current settings to a client so the choice screen opens already filled in. It
 * carries position, axis, effect index, colour, three flags, material and free text. The decode
 * method must read the fields in the order encode writes them. The handler queues
 * ClientHooks.ouvrirMenu with the decoded record.
 */
package fr.zenvozo.portailschoix.net;

import fr.zenvozo.portailschoix.client.ClientHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : ouvrir l'écran de choix pour le portail situé à {@code origin}, et lui présenter
 * l'état courant du réglage ({@code choix} = effet actuel, -1 si aucun).
 */
public record S2COuvrirMenu(BlockPos origin, boolean axeZ, int choix, int couleur,
                            boolean texte, boolean options, boolean sansCadre, int materiau,
                            String libre) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<S2COuvrirMenu> TYPE = Net.type("s2c_ouvrir_menu");

    public static final StreamCodec<FriendlyByteBuf, S2COuvrirMenu> STREAM_CODEC = CustomPacketPayload.codec(
            (m, b) -> encode(m, b),
            b -> decode(b));

    @Override
    public CustomPacketPayload.Type<S2COuvrirMenu> type() {
        return TYPE;
    }

    public static void encode(S2COuvrirMenu m, FriendlyByteBuf b) {
        b.writeBlockPos(m.origin());
        b.writeBoolean(m.axeZ());
        // The shift keeps the var-int non-negative: -1 goes out as 0 in one byte instead of five,
        // and an effect index of 3 travels as 4. The decode method subtracts 1 to restore the
        // value.
        b.writeVarInt(m.choix() + 1); // décalé : -1 (« aucun ») devient 0
        b.writeVarInt(m.couleur());
        b.writeBoolean(m.texte());
        b.writeBoolean(m.options());
        b.writeBoolean(m.sansCadre());
        b.writeVarInt(m.materiau());
        // The text is capped at 80 characters, the same limit the reader uses, and a longer string
        // makes the write throw.
        b.writeUtf(m.libre(), 80);
    }

    public static S2COuvrirMenu decode(FriendlyByteBuf b) {
        // The three consecutive readBoolean calls fill texte, options and sansCadre, in that
        // order.
        return new S2COuvrirMenu(b.readBlockPos(), b.readBoolean(),
                b.readVarInt() - 1, b.readVarInt(), b.readBoolean(), b.readBoolean(), b.readBoolean(),
                b.readVarInt(), b.readUtf(80));
    }

    public static void handle(S2COuvrirMenu m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHooks.ouvrirMenu(m));
    }
}
