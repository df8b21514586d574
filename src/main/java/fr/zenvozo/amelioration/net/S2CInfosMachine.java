/*
 * Sends a site name and an NBT tag of machine info to the client. There, ClientPaquets.infos
 * copies the tag into the open MachineMenu if it shows the same site.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Infos d'une machine, appliquées au menu ouvert du même chantier. */
public class S2CInfosMachine implements CustomPacketPayload {

    public static final Type<S2CInfosMachine> TYPE = new Type<>(Amelioration.id("s2c_infos_machine"));
    public static final StreamCodec<FriendlyByteBuf, S2CInfosMachine> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new S2CInfosMachine(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final String chantier;
    /**
     * May be null after decoding; the client handler then ignores the packet.
     */
    public final CompoundTag infos;

    public S2CInfosMachine(String chantier, CompoundTag infos) {
        this.chantier = chantier;
        this.infos = infos;
    }

    public S2CInfosMachine(FriendlyByteBuf buf) {
        this.chantier = buf.readUtf();
        this.infos = buf.readNbt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chantier);
        // The tag is written after the name, matching the decoding order.
        buf.writeNbt(infos);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPaquets.infos(this));
    }
}
