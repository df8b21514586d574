package fr.zenvozo.rphone.bombe;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Mode de vue du joueur local. Le code client n'est appelé que
 * côté client ; ailleurs, la réponse est toujours {@code false}.
 */
final class VueClient {

    private VueClient() {}

    static boolean premierePersonne(Player p) {
        // Off the client the answer is false without calling the client code.
        return FMLEnvironment.dist.isClient() && Client.premiere(p) == Boolean.TRUE;
    }

    /** Code réservé au client. */
    private static final class Client {
        /**
         * Client classes are referenced only inside this nested class, reached through the
         * client-only call.
         */
        static Boolean premiere(Player p) {
            Minecraft mc = Minecraft.getInstance();
            // Always false for other players, so the local player still sees particles on them.
            return p == mc.player && mc.options.getCameraType().isFirstPerson();
        }
    }
}
