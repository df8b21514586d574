package fr.zenvozo.rphone.bombe;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Mode de vue du joueur local. Le code client n'est appelé que
 * côté client ; ailleurs, la réponse est toujours {@code false}.
 */
final class VueClient {

    private VueClient() {}

    static boolean premierePersonne(Player p) {
        // Off the client the call returns null, and the comparison with Boolean.TRUE turns that
        // into false.
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> Client.premiere(p)) == Boolean.TRUE;
    }

    /** Code réservé au client. */
    private static final class Client {
        /**
         * Client classes are referenced only inside this nested class, reached through the
         * client-only call.
         */
        static Boolean premiere(Player p) {
            Minecraft mc = Minecraft.m_91087_();
            // Always false for other players, so the local player still sees particles on them.
            return p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
        }
    }
}
