/*
 * Tells clients the disguise state of one player, identified by UUID. Encoding writes the UUID,
 * then a presence flag, then the disguise data only when a disguise is present. Decoding mirrors
 * that order, so a null disguise round-trips as a removal.
 */
package fr.zenvozo.prophunt.net;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.PropHunt;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Disguise state of {@link #player} sent to clients.
 * disguise == null means the disguise is removed.
 */
public class S2CDisguise implements CustomPacketPayload {
    public static final Type<S2CDisguise> TYPE = new Type<>(PropHunt.id("s2c_disguise"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CDisguise> CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), S2CDisguise::new);

    public final UUID player;
    @Nullable
    public final Disguise disguise;

    public S2CDisguise(UUID player, @Nullable Disguise disguise) {
        this.player = player;
        this.disguise = disguise;
    }

    public S2CDisguise(RegistryFriendlyByteBuf buf) {
        this.player = buf.readUUID();
        // The flag must be read before Disguise.read, matching the order in encode; reading
        // disguise data unconditionally would misparse a removal message.
        this.disguise = buf.readBoolean() ? Disguise.read(buf) : null;
    }

    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(player);
        buf.writeBoolean(disguise != null);
        if (disguise != null) {
            disguise.write(buf);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
