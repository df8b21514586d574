/*
 * Asks the client to show a wanted sheet for one target, with name, head, reason and prize. The
 * field constructor replaces every null: target becomes a UUID of two zero longs and each string
 * becomes an empty string, so encode always has values to write. encode and the buffer constructor
 * share the order target, name, head, reason, prize. handle passes these values to
 * ClientPhone.showWanted on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Affiche la fiche « Wanted » côté client ; les valeurs nulles deviennent vides. */
public class S2CWanted implements CustomPacketPayload {

    public static final Type<S2CWanted> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_wanted"));
    public static final StreamCodec<FriendlyByteBuf, S2CWanted> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CWanted(buf)
    );

    public final UUID target;
    public final String name;
    public final String head;
    public final String reason;
    /** Prime du wanted ("" si aucune). */
    public final String prize;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CWanted(UUID target, String name, String head, String reason, String prize) {
        this.target = target == null ? new UUID(0, 0) : target;
        this.name = name == null ? "" : name;
        this.head = head == null ? "" : head;
        this.reason = reason == null ? "" : reason;
        this.prize = prize == null ? "" : prize;
    }

    public S2CWanted(FriendlyByteBuf buf) {
        this.target = buf.readUUID();
        this.name = buf.readUtf(32);
        this.head = buf.readUtf(16);
        this.reason = buf.readUtf(120);
        this.prize = buf.readUtf(40);
    }

    public void encode(FriendlyByteBuf buf) {
        // None of the strings is truncated, so name, head, reason and prize must already fit 32,
        // 16, 120 and 40 chars or writeUtf throws.
        buf.writeUUID(target);
        buf.writeUtf(name, 32);
        buf.writeUtf(head, 16);
        buf.writeUtf(reason, 120);
        buf.writeUtf(prize, 40);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.showWanted(target, name, head, reason, prize));
    }
}
