/*
 * Client-to-server payload that saves, applies or deletes named skin presets kept in PhoneData.
 * The handler trims the name and accepts it only if it is 1 to 20 characters long, although the
 * wire allows 24. SAVE copies the value and signature of the player's current textures property,
 * APPLY looks the preset up and hands it to SkinService.applyDirect, and DELETE removes it. Every
 * action except APPLY, including unknown ones, ends by broadcasting the preset list.
 */
package fr.zenvozo.rphone.net;

import com.mojang.authlib.properties.Property;

import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.data.SkinService;

import java.util.Collection;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Gère les préréglages ("presets") de skins RP. */
public class C2SSkinPreset implements CustomPacketPayload {

    public static final Type<C2SSkinPreset> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_skin_preset"));
    public static final StreamCodec<FriendlyByteBuf, C2SSkinPreset> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SSkinPreset::new);

    public static final int SAVE = 0;
    public static final int APPLY = 1;
    public static final int DELETE = 2;

    public final int action;
    public final String name;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SSkinPreset(int action, String name) {
        this.action = action;
        this.name = name == null ? "" : name;
    }

    public C2SSkinPreset(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        // The 24-character wire cap is looser than the 20-character check in handle.
        this.name = buf.readUtf(24);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.writeUtf(name, 24);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            String n = name.trim();
            // "  ville  " trims to "ville" (5 characters) and passes; a name of only spaces trims
            // to "" and is rejected.
            if (n.isEmpty() || n.length() > 20) return;
            PhoneData data = PhoneData.get(player.getServer());

            if (action == SAVE) {
                // Sauvegarde la texture actuelle du profil du joueur.
                Collection<Property> textures = player.getGameProfile().getProperties().get("textures");
                // With no textures property the loop body never runs and nothing is saved, but the
                // broadcast still goes out; a null signature is stored as "".
                for (Property p : textures) {
                    data.saveSkinPreset(n, p.value(), p.signature() == null ? "" : p.signature());
                    break; // seule la première propriété compte
                }
            } else if (action == APPLY) {
                // Index 0 is the texture value and index 1 the signature, the order in which SAVE
                // passes them.
                String[] skin = data.skinPresets().get(n);
                if (skin != null) SkinService.applyDirect(player, skin[0], skin[1]);
                return; // pas de diffusion des presets après application
            } else if (action == DELETE) {
                data.removeSkinPreset(n);
            }
            Net.broadcastSkinPresets(player.getServer());
        });
    }
}
