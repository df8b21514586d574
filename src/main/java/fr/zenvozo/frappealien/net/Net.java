package fr.zenvozo.frappealien.net;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Canal réseau du mod (un seul paquet : la frappe, serveur → clients proches). */
public final class Net {

    /**
     * Both sides must hold exactly this string; a client with any other value is refused.
     */
    private static final String VERSION = "1";
    /** Passe à vrai une fois le paquet enregistré. */
    private static boolean enregistre;

    private Net() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The payload is identified by S2CFrappe.TYPE (frappealien:frappe). The handler runs on
        // the client main thread.
        event.registrar(VERSION).playToClient(S2CFrappe.TYPE, S2CFrappe.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        enregistre = true;
    }

    /** Envoie la frappe aux joueurs proches de la scène (même dimension). Sans effet si le canal n'est pas enregistré. */
    public static void frappe(ServerLevel level, Vec3 cible, S2CFrappe paquet) {
        // Nothing is sent until register() is called.
        if (!enregistre) {
            return;
        }
        // Only players within 600 blocks of the target, in the same dimension, get the packet.
        PacketDistributor.sendToPlayersNear(level, null, cible.x, cible.y, cible.z, 600.0, paquet);
    }
}
