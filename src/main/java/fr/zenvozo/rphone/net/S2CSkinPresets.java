/*
 * Sends the client the skin presets as a name-to-value map, with names capped at 24 chars and
 * values at 256. encode writes a VarInt count and then each name/value pair. The buffer
 * constructor reads the pairs into a LinkedHashMap, keeping the order in which the sender's map
 * iterated. handle clears ClientPhone.SKIN_PRESETS and copies this map in on the client main
 * thread, so the client ends up with exactly the presets that were sent.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur -> client : les préréglages de skins (nom -> valeur), remplacés à la réception. */
public class S2CSkinPresets implements CustomPacketPayload {

    public static final Type<S2CSkinPresets> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_skin_presets"));
    public static final StreamCodec<FriendlyByteBuf, S2CSkinPresets> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), buf -> new S2CSkinPresets(buf));

    public final Map<String, String> presets;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CSkinPresets(Map<String, String> presets) { this.presets = presets; }

    public S2CSkinPresets(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.presets = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            presets.put(buf.readUtf(24), buf.readUtf(256));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(presets.size());
        for (Map.Entry<String, String> e : presets.entrySet()) {
            // Nothing is truncated here, so a name over 24 chars or a value over 256 chars makes
            // writeUtf throw.
            buf.writeUtf(e.getKey(), 24);
            buf.writeUtf(e.getValue(), 256);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientPhone.SKIN_PRESETS.clear();
            ClientPhone.SKIN_PRESETS.putAll(presets);
        });
    }
}
