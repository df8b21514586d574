/*
 * Carries a new group's name and chosen members from a client and creates the group on the server.
 * The handler normalises the name and adds the creator to the member set, then stores the group
 * through PhoneData.createGroup. It then sends the group list to each online member, and only the
 * creator's client is asked to open the new group.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SCreateGroup implements CustomPacketPayload {
    public static final Type<C2SCreateGroup> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_create_group"));
    public static final StreamCodec<FriendlyByteBuf, C2SCreateGroup> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SCreateGroup::new);

    public final String name;
    public final Set<UUID> members; // membres sélectionnés (sans le créateur)

    public C2SCreateGroup(String name, Set<UUID> members) {
        this.name = name;
        this.members = members;
    }

    public C2SCreateGroup(FriendlyByteBuf buf) {
        // The wire allows up to 64 characters, while the handler keeps at most 32.
        this.name = buf.readUtf(64);
        int n = buf.readVarInt();
        this.members = new HashSet<>();
        for (int i = 0; i < n; i++) this.members.add(buf.readUUID());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(name, 64);
        buf.writeVarInt(members.size());
        for (UUID u : members) buf.writeUUID(u);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer creator = (ServerPlayer) ctx.player();
            if (creator == null || creator.getServer() == null) return;
            // Name cleanup: "  Team  " becomes "Team", a blank name becomes "Groupe", and a
            // 40-character name is cut to its first 32.
            String n = name.trim();
            if (n.isEmpty()) n = "Groupe";
            if (n.length() > 32) n = n.substring(0, 32);
            if (members.isEmpty()) return; // un groupe doit avoir au moins un autre membre
            // Ensemble complet = sélection + créateur.
            Set<UUID> all = new HashSet<>(members);
            // The HashSet drops the creator if the client also listed them, so the creator is
            // stored only once.
            all.add(creator.getUUID());

            PhoneData data = PhoneData.get(creator.getServer());
            PhoneData.Group g = data.createGroup(n, all);
            // Synchronise : chaque membre en ligne voit son groupe ; le créateur ouvre dessus.
            for (UUID m : g.members) {
                ServerPlayer p = creator.getServer().getPlayerList().getPlayer(m);
                if (p == null) continue;
                // Offline members are skipped. Only the creator's sendGroups call carries the
                // group id; the rest pass null.
                Net.sendGroups(p, m.equals(creator.getUUID()) ? g.id : null);
            }
        });
    }
}
