/*
 * Carries a request to remove one member from a group and applies it on the server. The handler
 * confirms the sender belongs to the group, snapshots the member list and asks
 * PhoneData.removeFromGroup to drop the member. It then resends the group list to each online
 * player in the snapshot.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Retire un membre d'un groupe dont l'appelant fait partie. */
public class C2SGroupMember implements CustomPacketPayload {
    public static final Type<C2SGroupMember> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_group_member"));
    public static final StreamCodec<FriendlyByteBuf, C2SGroupMember> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SGroupMember::new);

    public final UUID groupId;
    /**
     * The player to remove; nothing here prevents it from being the sender.
     */
    public final UUID member;

    public C2SGroupMember(UUID groupId, UUID member) {
        this.groupId = groupId;
        this.member = member;
    }

    public C2SGroupMember(FriendlyByteBuf buf) {
        this.groupId = buf.readUUID();
        this.member = buf.readUUID();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(groupId);
        buf.writeUUID(member);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            PhoneData.Group g = data.group(groupId);
            // L'appelant doit être dans ce groupe.
            if (g == null || !g.members.contains(player.getUUID())) return;
            // The list is copied before removal so the loop also reaches the removed member,
            // whatever removeFromGroup does to g.members.
            List<UUID> before = new ArrayList<>(g.members);
            // A false result ends the request without notifying anyone.
            if (!data.removeFromGroup(groupId, member)) return;
            // Re-synchronise les anciens membres (le retiré disparaît du groupe de son côté).
            for (UUID m : before) {
                ServerPlayer p = player.getServer().getPlayerList().getPlayer(m);
                // Offline members are skipped and get no update here.
                if (p != null) Net.sendGroups(p);
            }
        });
    }
}
