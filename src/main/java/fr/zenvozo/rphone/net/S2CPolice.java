/*
 * Sends the client every police sheet, keyed by UUID, in one packet. encode writes a VarInt count
 * followed by one block per sheet, and the buffer constructor reads the blocks back in the same
 * field order into a fresh HashMap, so sheet order is not kept. handle empties ClientPhone.POLICE
 * and refills it from this map on the client main thread, so any sheet missing from the packet
 * disappears on the client.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le serveur pousse la liste complète des dossiers policiers.
 * Le client la REMPLACE à la réception.
 */
public class S2CPolice implements CustomPacketPayload {

    public static final Type<S2CPolice> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_police"));
    public static final StreamCodec<FriendlyByteBuf, S2CPolice> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CPolice(buf)
    );

    public final Map<UUID, Sheet> sheets;

    public record Sheet(String name, String head, boolean wanted, String reason, List<String> entries, String prize) {}

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CPolice(Map<UUID, Sheet> sheets) { this.sheets = sheets; }

    public S2CPolice(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        this.sheets = new HashMap<>();
        for (int i = 0; i < n; i++) {
            UUID id = buf.readUUID();
            String name = buf.readUtf(32);
            String head = buf.readUtf(16);
            boolean wanted = buf.readBoolean();
            String reason = buf.readUtf(120);
            // Each sheet carries its own VarInt line count, so a sheet with zero entries reads
            // back as an empty list.
            int m = buf.readVarInt();
            List<String> entries = new ArrayList<>();
            for (int j = 0; j < m; j++) entries.add(buf.readUtf(160));
            String prize = buf.readUtf(40);
            sheets.put(id, new Sheet(name, head, wanted, reason, entries, prize));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(sheets.size());
        for (var e : sheets.entrySet()) {
            buf.writeUUID(e.getKey());
            buf.writeUtf(e.getValue().name(), 32);
            buf.writeUtf(e.getValue().head(), 16);
            buf.writeBoolean(e.getValue().wanted());
            buf.writeUtf(e.getValue().reason(), 120);
            List<String> entries = e.getValue().entries();
            buf.writeVarInt(entries.size());
            // Each entry is cut to 160 chars before writing, so a 200-char line becomes its first
            // 160. name, head and reason get no such cut and must already fit 32, 16 and 120
            // chars.
            for (String s : entries) buf.writeUtf(s.length() > 160 ? s.substring(0, 160) : s, 160);
            // A null prize is sent as an empty string, so the decoder never yields a null prize.
            String prize = e.getValue().prize() == null ? "" : e.getValue().prize();
            buf.writeUtf(prize.length() > 40 ? prize.substring(0, 40) : prize, 40);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientPhone.POLICE.clear();
            ClientPhone.POLICE.putAll(sheets);
        });
    }
}
