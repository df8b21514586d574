/*
 * Carries one phone-profile action from client to server: create, look up, add contact, switch,
 * delete or update, together with a name, a number, an optional head image and a target name. The
 * buffer constructor and encode handle the fields in the same order with the same caps, so a
 * change to one must be made in the other. handle runs on the server work queue. It cuts the name
 * to the configured maximum and the number to three digits, then acts on PhoneData according to
 * the action. Refusals go back as an S2CProfileLookup holding a translation key, and changes are
 * followed by directory and profile broadcasts.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SProfile implements CustomPacketPayload {
    public static final Type<C2SProfile> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_profile"));
    public static final StreamCodec<FriendlyByteBuf, C2SProfile> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SProfile::new);

    /**
     * Action codes sent as a VarInt. handle tests action against each of them in turn, so any
     * other value does nothing.
     */
    public static final int CREATE = 0;
    public static final int LOOKUP = 1;
    public static final int ADD = 2;
    public static final int SWITCH = 3;
    public static final int DELETE = 4;
    public static final int UPDATE = 5;

    public final int action;
    public final String name;
    public final String number;
    /**
     * Empty when no image is sent. handle stores it only when it is exactly 256 bytes long.
     */
    public final byte[] head;
    /**
     * Used only by UPDATE, as the current name of the profile being edited. It is empty by
     * default.
     */
    public final String target;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The shorter constructors pass an empty head and an empty target, so encode always has values
     * for both.
     */
    public C2SProfile(int action, String name, String number) {
        this(action, name, number, new byte[0], "");
    }

    public C2SProfile(int action, String name, String number, byte[] head) {
        this(action, name, number, head, "");
    }

    public C2SProfile(int action, String name, String number, byte[] head, String target) {
        this.action = action;
        this.name = name;
        this.number = number;
        // Null head or target become empty values, so the length checks in handle and the writes
        // in encode never meet null.
        this.head = head == null ? new byte[0] : head;
        this.target = target == null ? "" : target;
    }

    /**
     * Reads in exactly the order encode writes. Strings over 64 or 32 characters, or a head over
     * 512 bytes, make the read fail instead of being cut.
     */
    public C2SProfile(FriendlyByteBuf buf) {
        action = buf.readVarInt();
        name = buf.readUtf(64);
        number = buf.readUtf(32);
        head = buf.readByteArray(512);
        target = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(action);
        buf.writeUtf(name, 64);
        buf.writeUtf(number, 32);
        // No cap is applied on write. The reader rejects heads over 512 bytes.
        buf.writeByteArray(head);
        buf.writeUtf(target, 64);
    }

    /**
     * Drops every non-digit, then keeps the first three digits. For example, "12-345" becomes
     * "12345" and then "123", while "abc" gives an empty string, which the actions below treat as
     * no number.
     */
    public static String cleanNumber(String raw) {
        // digits only, max 3 characters (format 000–999)
        String digits = raw.replaceAll("[^0-9]", "");
        return digits.length() > 3 ? digits.substring(0, 3) : digits;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            String mc = player.getGameProfile().getName();
            String cleanName = this.name.trim();
            int max = RpConfig.MAX_NAME_LENGTH.get();
            // Trimming happens before the cut. With a maximum of 16, a 20-character name keeps its
            // first 16 characters.
            if (cleanName.length() > max) cleanName = cleanName.substring(0, max);
            String cleanNumber = cleanNumber(this.number);

            if (action == CREATE) {
                if (cleanName.isEmpty()) return;
                // The number check is skipped when no number is given. A number already held by
                // one of the player's own profiles is allowed.
                if (!cleanNumber.isEmpty()) {
                    PhoneData.Profile taken = data.profileByNumber(cleanNumber);
                    if (taken != null && !taken.owner.equals(player.getUUID())) {
                        Net.toPlayer(player, new S2CProfileLookup(false, null, "", new byte[0],
                                "rphone.profile.number_taken"));
                        return;
                    }
                }
                // freshly created identity becomes the active one
                PhoneData.Profile created = data.switchIdentity(player.getUUID(), mc, cleanName, cleanNumber, true);
                // A head of any other size is ignored, and the profile keeps whatever
                // switchIdentity gave it.
                if (this.head.length == 256) created.head = this.head.clone();
                Net.broadcastDirectory(player.getServer());
                Net.broadcastProfiles(player.getServer());
            } else if (action == LOOKUP) {
                // The player's own numbers are reported as not found, the same as unknown numbers.
                PhoneData.Profile found = data.profileByNumber(cleanNumber);
                if (found != null && !found.owner.equals(player.getUUID())) {
                    // When the profile has no stored head, the owner's live head is sent instead.
                    byte[] head = found.head.length > 0 ? found.head : data.liveHead(found.owner);
                    Net.toPlayer(player, new S2CProfileLookup(true, found.id, found.name, head, ""));
                } else {
                    Net.toPlayer(player, new S2CProfileLookup(false, null, "", new byte[0],
                            "rphone.profile.not_found"));
                }
            } else if (action == SWITCH) {
                // The match ignores case, and the first matching profile wins. The stored name
                // p.name is passed on so its case is kept. If nothing matches, no reply is sent.
                for (PhoneData.Profile p : data.profilesOf(player.getUUID())) {
                    if (p.name.equalsIgnoreCase(cleanName)) {
                        data.switchIdentity(player.getUUID(), mc, p.name, null, true);
                        Net.broadcastProfiles(player.getServer());
                        return;
                    }
                }
            } else if (action == UPDATE) {
                PhoneData.Profile mineProfile = null;
                for (PhoneData.Profile p : data.profilesOf(player.getUUID())) {
                    // The target is trimmed but not cut to the maximum length, unlike the new
                    // name.
                    if (p.name.equalsIgnoreCase(this.target.trim())) { mineProfile = p; break; }
                }
                if (mineProfile == null || cleanName.isEmpty()) return;
                // The name must be unique only among the player's own profiles, ignoring case. The
                // edited profile itself is skipped, so a change of case alone is allowed.
                for (PhoneData.Profile p : data.profilesOf(player.getUUID())) {
                    if (p != mineProfile && p.name.equalsIgnoreCase(cleanName)) {
                        Net.toPlayer(player, new S2CProfileLookup(false, null, "", new byte[0],
                                "rphone.profile.name_taken"));
                        return;
                    }
                }
                if (!cleanNumber.isEmpty()) {
                    PhoneData.Profile taken = data.profileByNumber(cleanNumber);
                    // Unlike CREATE, a number held by another profile of the same player also
                    // counts as taken.
                    if (taken != null && taken != mineProfile) {
                        Net.toPlayer(player, new S2CProfileLookup(false, null, "", new byte[0],
                                "rphone.profile.number_taken"));
                        return;
                    }
                }
                mineProfile.name = cleanName;
                // An empty cleaned number is stored as is, which clears the profile's number.
                mineProfile.number = cleanNumber;
                if (this.head.length == 256) mineProfile.head = this.head.clone();
                // Only the active profile drives the in-game name, so only then are the game name,
                // display name and tab-list name refreshed.
                if (mineProfile.id.equals(data.activeProfileId(player.getUUID()))) {
                    data.setGameName(player.getUUID(), cleanName);
                    player.refreshDisplayName();
                    player.refreshTabListName();
                }
                // The fields above were changed directly on the profile, so the data is marked
                // dirty here to be saved.
                data.markDirty();
                Net.broadcastDirectory(player.getServer());
                Net.broadcastProfiles(player.getServer());
            } else if (action == DELETE) {
                // Deletion looks up the profile by the cleaned name. A false result is answered
                // with cant_delete and nothing is broadcast.
                if (!data.deleteProfile(player.getUUID(), cleanName)) {
                    Net.toPlayer(player, new S2CProfileLookup(false, null, "", new byte[0],
                            "rphone.identity.cant_delete"));
                    return;
                }
                player.refreshDisplayName();
                player.refreshTabListName();
                Net.broadcastDirectory(player.getServer());
                Net.broadcastProfiles(player.getServer());
            } else if (action == ADD) {
                // Unknown numbers and the player's own numbers are ignored silently. The contact
                // label is cleanName, which is not checked for emptiness.
                PhoneData.Profile found = data.profileByNumber(cleanNumber);
                if (found == null || found.owner.equals(player.getUUID())) return;
                data.addContact(player.getUUID(), found.id, cleanName);
                // Only the sender's profile list is resent, since adding a contact changes nothing
                // for other players.
                Net.sendProfiles(player);
            }
        });
    }
}
