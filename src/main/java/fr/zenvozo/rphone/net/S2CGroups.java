/*
 * Sends the client's list of groups, each with an id, a name and member UUIDs, plus the id of a
 * group just created if there is one. encode writes a VarInt group count, then for each group its
 * id, name, member count and members, then a presence flag and the optional created id; the buffer
 * constructor reads the same sequence back. handle passes the payload to ClientPhone.onGroups on
 * the game thread.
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

public class S2CGroups implements CustomPacketPayload {
    public static final Type<S2CGroups> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_groups"));

    public static final StreamCodec<FriendlyByteBuf, S2CGroups> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CGroups(buf)
    );

    public record Entry(UUID id, String name, List<UUID> members) {}

    public final List<Entry> groups;
    /** Id of a just-created group, or null. */
    public final UUID created;

    /**
     * Used when no group was just created; created stays null.
     */
    public S2CGroups(List<Entry> groups) { this(groups, null); }

    public S2CGroups(List<Entry> groups, UUID created) {
        this.groups = groups;
        this.created = created;
    }

    public S2CGroups(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.groups = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID id = buf.readUUID();
            String name = buf.readUtf(64);
            // Each group has its own member count, and a count of zero gives an empty member list.
            int mc = buf.readVarInt();
            List<UUID> members = new ArrayList<>(mc);
            for (int j = 0; j < mc; j++) members.add(buf.readUUID());
            groups.add(new Entry(id, name, members));
        }
        // The boolean encode writes says whether a UUID follows: a creation writes true and then
        // the id, a plain refresh writes only false.
        this.created = buf.readBoolean() ? buf.readUUID() : null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(groups.size());
        for (Entry g : groups) {
            buf.writeUUID(g.id());
            buf.writeUtf(g.name(), 64);
            buf.writeVarInt(g.members().size());
            for (UUID m : g.members()) buf.writeUUID(m);
        }
        buf.writeBoolean(created != null);
        if (created != null) buf.writeUUID(created);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onGroups(this));
    }
}
