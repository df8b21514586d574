/*
 * Sends the client a list of profile entries together with the id of the player's active profile.
 * encode writes myActive first, then a VarInt count, then each entry's fields in record order. The
 * buffer constructor reads them back in the same order into a list sized to the count. handle
 * gives the whole payload to ClientPhone.onProfiles on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Pousse au client la LISTE des profils + l'id du profil ACTIF.
 */
public class S2CProfiles implements CustomPacketPayload {

    public static final Type<S2CProfiles> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_profiles"));

    public static final StreamCodec<FriendlyByteBuf, S2CProfiles> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CProfiles(buf)
    );

    public final List<Entry> entries;
    public final UUID myActive;

    public record Entry(UUID id, UUID owner, String name, String number, byte[] head, boolean online, boolean active, boolean hidden) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CProfiles(List<Entry> entries, UUID myActive) {
        this.entries = entries;
        this.myActive = myActive;
    }

    public S2CProfiles(FriendlyByteBuf buf) {
        this.myActive = buf.readUUID();
        int size = buf.readVarInt();
        this.entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so these reads consume id,
            // owner, name, number, head and the three flags in exactly the order encode wrote
            // them. Reordering the record components would change these reads but not the named
            // writes in encode.
            entries.add(new Entry(buf.readUUID(), buf.readUUID(), buf.readUtf(64), buf.readUtf(32), buf.readByteArray(512), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(myActive);
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeUUID(e.id());
            buf.writeUUID(e.owner());
            buf.writeUtf(e.name(), 64);
            buf.writeUtf(e.number(), 32);
            // head must stay within 512 bytes, the cap the reader enforces.
            buf.writeByteArray(e.head());
            buf.writeBoolean(e.online());
            buf.writeBoolean(e.active());
            buf.writeBoolean(e.hidden());
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onProfiles(this));
    }
}
