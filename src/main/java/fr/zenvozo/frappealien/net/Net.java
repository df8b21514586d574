package fr.zenvozo.frappealien.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Canal réseau du mod (un seul paquet : la frappe, serveur → clients proches). */
public final class Net {

    /**
     * Both sides must hold exactly this string; a client with any other value is refused.
     */
    private static final String VERSION = "1";
    public static SimpleChannel CANAL;

    private Net() {}

    public static void register() {
        CANAL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("frappealien", "main"))
                .networkProtocolVersion(() -> VERSION)
                .clientAcceptedVersions(VERSION::equals)
                .serverAcceptedVersions(VERSION::equals)
                .simpleChannel();
        // Id 0 is taken; any new packet needs its own id. The handler runs on the client main
        // thread.
        CANAL.messageBuilder(S2CFrappe.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CFrappe::encode)
                .decoder(S2CFrappe::new)
                .consumerMainThread(S2CFrappe::handle)
                .add();
    }

    /** Envoie la frappe aux joueurs proches de la scène (même dimension). Sans effet si le canal n'est pas enregistré. */
    public static void frappe(ServerLevel level, Vec3 cible, S2CFrappe paquet) {
        // CANAL stays null until register() is called.
        if (CANAL == null) {
            return;
        }
        // Only players within 600 blocks of the target, in the same dimension, get the packet.
        CANAL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                cible.x, cible.y, cible.z, 600.0, level.dimension())), paquet);
    }
}
