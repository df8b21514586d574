/*
 * Client-to-server payload that carries a name string and a scope number, which the server trims,
 * cuts to the configured maximum and then stores in one of four places in PhoneData, chosen by
 * scope. The stream codec pairs encode with the buffer constructor, so the field order and the
 * 64-character string cap must match on both sides. handle defers all work to the server thread
 * through enqueueWork. Every branch that saves something ends with a Net broadcast so other
 * clients see the change.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.server.ServerEvents;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SSetName implements CustomPacketPayload {

    /**
     * Registered identifier rphone:c2s_set_name that the codec below is bound to.
     */
    public static final Type<C2SSetName> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_set_name"));
    public static final StreamCodec<FriendlyByteBuf, C2SSetName> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SSetName::new);

    /**
     * Scope values set by the sender; any value other than 1, 2 or 3, including 0, reaches the
     * phone-name path at the end of handle.
     */
    public static final int SCOPE_PHONE = 0;
    public static final int SCOPE_NAMETAG = 1;
    public static final int SCOPE_TALCRAFT = 2;
    public static final int SCOPE_HEAD = 3;

    public final String name;
    public final int scope;

    /**
     * Defaults to the phone scope.
     */
    public C2SSetName(String name) {
        this(name, SCOPE_PHONE);
    }

    public C2SSetName(String name, int scope) {
        this.name = name;
        this.scope = scope;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SSetName(FriendlyByteBuf buf) {
        // Rejects strings over 64 characters and must read in the same order encode writes.
        this.name = buf.readUtf(64);
        this.scope = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(name, 64);
        buf.writeVarInt(scope);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            // Trim first, then cut: with a maximum of 5, "  Alexandre " becomes "Alexandre", then
            // "Alexa".
            String n = name.trim();
            int max = RpConfig.MAX_NAME_LENGTH.get();
            if (n.length() > max) n = n.substring(0, max);
            if (scope == SCOPE_TALCRAFT) {
                // Handle: every '@' removed, spaces turned into '_', capped at 20, so "@jean
                // dupont" gives "jean_dupont"; an empty result stops here without saving or
                // broadcasting.
                String handle = n.replace("@", "").replace(' ', '_');
                if (handle.length() > 20) handle = handle.substring(0, 20);
                if (handle.length() < 1) return;
                PhoneData.get(player.getServer()).setTalcraftHandle(player.getUUID(), handle);
                Net.broadcastTalcraftHandles(player.getServer());
                return;
            }
            if (scope == SCOPE_HEAD) {
                // Keeps only ASCII letters, digits and '_', capped at 16, so "Steve-01!" gives
                // "Steve01"; unlike the handle, an empty result is still stored.
                String head = n.replaceAll("[^A-Za-z0-9_]", "");
                if (head.length() > 16) head = head.substring(0, 16);
                PhoneData.get(player.getServer()).setRpHead(player.getUUID(), head);
                Net.broadcastDirectory(player.getServer());
                return;
            }
            if (scope == SCOPE_NAMETAG) {
                PhoneData data = PhoneData.get(player.getServer());
                data.setGameName(player.getUUID(), n);
                String mcRealName = player.getGameProfile().getName();
                // An empty name falls back to the account's profile name as the effective
                // identity.
                String effective = n.isEmpty() ? mcRealName : n;
                data.switchIdentity(player.getUUID(), mcRealName, effective, null);
                // Refreshing, then sending UPDATE_DISPLAY_NAME to all players, makes tab lists
                // show the new name.
                player.refreshDisplayName();
                player.refreshTabListName();
                player.getServer().getPlayerList().broadcastAll(
                        new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player));
                // The command runs only for a non-empty name and only when names are handled
                // elsewhere; {mc} gets the profile name and {rp} the escaped name.
                if (!n.isEmpty() && ServerEvents.namesHandledElsewhere()) {
                    String cmd = RpConfig.NAME_COMMAND_TEMPLATE.get()
                            .replace("{mc}", player.getGameProfile().getName())
                            .replace("{rp}", commandArgument(n));
                    RpPresets.runCommands(player, List.of(cmd));
                }
                Net.broadcastDirectory(player.getServer());
                return;
            }
            // Default path for SCOPE_PHONE and any unrecognised scope.
            PhoneData.get(player.getServer()).setRpName(player.getUUID(), n);
            player.refreshDisplayName();
            player.refreshTabListName();
            player.getServer().getPlayerList().broadcastAll(
                    new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player));
            Net.broadcastDirectory(player.getServer());
        });
    }

    /**
     * Drops ISO control characters and puts a backslash before each backslash or double quote, so
     * a"b becomes a\"b and cannot close a double-quoted span in the command.
     */
    private static String commandArgument(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isISOControl(c)) continue;
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }
}
