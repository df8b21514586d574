/*
 * Client-to-server payload that picks one skin operation by mode and carries a pseudo for NAME and
 * a value/signature pair for DIRECT. Fields that a mode does not use are sent as empty strings.
 * The constructors turn null into "" so encode always has strings to write. On the wire the mode
 * is one byte, then three strings capped at 16, 6000 and 1200 characters, read back in the same
 * order. handle runs on the server thread, checks the fields for the chosen mode and passes them
 * to SkinService; an unknown mode does nothing.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.SkinService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Définit le skin RP du joueur :
 *  - mode NAME    : par pseudo ({@link #pseudo}) ;
 *  - mode DIRECT  : via une texture importée ({@link #value}/{@link #signature}) ;
 *  - mode RESTORE : restaure le skin du joueur ;
 *  - mode RELEASE : relâche le skin RP du joueur.
 */
public class C2SSetSkin implements CustomPacketPayload {

    public static final Type<C2SSetSkin> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_set_skin"));
    public static final StreamCodec<FriendlyByteBuf, C2SSetSkin> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SSetSkin::new);

    public static final int NAME = 0;
    public static final int DIRECT = 1;
    public static final int RESTORE = 2;
    public static final int RELEASE = 3;

    public final int mode;
    public final String pseudo;
    public final String value;
    public final String signature;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The restore flag selects RESTORE instead of NAME; handle ignores the pseudo for RESTORE.
     */
    public C2SSetSkin(String pseudo, boolean restore) {
        this(restore ? RESTORE : NAME, pseudo, "", "");
    }

    /** Relâche le skin RP du joueur. */
    public static C2SSetSkin release() {
        return new C2SSetSkin(RELEASE, "", "", "");
    }

    public C2SSetSkin(String value, String signature) {
        this(DIRECT, "", value, signature);
    }

    /**
     * Shared by all creation paths; the null-to-empty conversion is why the other constructors can
     * pass "" or a caller value freely.
     */
    private C2SSetSkin(int mode, String pseudo, String value, String signature) {
        this.mode = mode;
        this.pseudo = pseudo == null ? "" : pseudo;
        this.value = value == null ? "" : value;
        this.signature = signature == null ? "" : signature;
    }

    public C2SSetSkin(FriendlyByteBuf buf) {
        // One signed byte, enough for the four mode values 0 to 3.
        this.mode = buf.readByte();
        this.pseudo = buf.readUtf(16);
        this.value = buf.readUtf(6000);
        this.signature = buf.readUtf(1200);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(mode);
        buf.writeUtf(pseudo, 16);
        buf.writeUtf(value, 6000);
        buf.writeUtf(signature, 1200);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;
            if (mode == RELEASE) {
                SkinService.release(player);
            } else if (mode == RESTORE) {
                SkinService.restore(player);
            } else if (mode == DIRECT) {
                // Both parts of an imported texture must be non-blank, or the request is ignored.
                if (value.isBlank() || signature.isBlank()) return;
                SkinService.applyDirect(player, value, signature);
            } else if (mode == NAME) {
                // Accepts 1 to 16 ASCII letters, digits or '_': "Notch" passes, "Jean Dupont" is
                // dropped because of the space.
                if (!pseudo.matches("[A-Za-z0-9_]{1,16}")) return;
                SkinService.applyByName(player, pseudo);
            }
        });
    }
}
