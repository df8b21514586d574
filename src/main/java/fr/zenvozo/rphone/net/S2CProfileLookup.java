/*
 * Answers a profile search with a found flag, an optional profile id, a name, head bytes and an
 * error key. encode writes a presence boolean before the id and writes the UUID only when it is
 * non-null. The buffer constructor reads that boolean to decide whether to read a UUID, and leaves
 * id null otherwise. handle passes the whole payload to ClientPhone.onProfileLookup on the client
 * main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Réponse serveur à une recherche de profil.
 * L'id est optionnel (précédé d'un booléen de présence).
 */
public class S2CProfileLookup implements CustomPacketPayload {

    public static final Type<S2CProfileLookup> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_profile_lookup"));
    public static final StreamCodec<FriendlyByteBuf, S2CProfileLookup> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CProfileLookup(buf)
    );

    public final boolean found;
    public final UUID id;
    public final String name;
    public final byte[] head;
    public final String errorKey;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CProfileLookup(boolean found, UUID id, String name, byte[] head, String errorKey) {
        this.found = found;
        this.id = id;
        this.name = name;
        this.head = head;
        this.errorKey = errorKey;
    }

    public S2CProfileLookup(FriendlyByteBuf buf) {
        this.found = buf.readBoolean();
        this.id = buf.readBoolean() ? buf.readUUID() : null;
        this.name = buf.readUtf(64);
        // The read side caps head at 512 bytes, while writeByteArray applies no cap. The sender
        // must therefore keep head within 512 bytes or decoding fails.
        this.head = buf.readByteArray(512);
        this.errorKey = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(found);
        buf.writeBoolean(id != null);
        if (id != null) buf.writeUUID(id);
        buf.writeUtf(name, 64);
        buf.writeByteArray(head);
        buf.writeUtf(errorKey, 64);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onProfileLookup(this));
    }
}
