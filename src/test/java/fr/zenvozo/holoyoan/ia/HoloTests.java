package fr.zenvozo.holoyoan.ia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.holoyoan.HoloConfig;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** What the holo's tests share: the local AI server with its key, waiting on ticks, the player's conversation. */
public final class HoloTests {
    private HoloTests() {
    }

    /** A local AI server answering that key, set as the holo's address, with the key saved. */
    public static standin.ServeurIa serveur(String cle) throws IOException {
        standin.ServeurIa ia = new standin.ServeurIa(cle);
        HoloConfig.URL_API.set(ia.url());
        Cle.ecrire(cle);
        return ia;
    }

    /** Ticks (the AI answers on its own thread) until ok holds, 20 s at most. */
    public static void attendre(Host host, BooleanSupplier ok, Supplier<String> detail) throws InterruptedException {
        long fin = System.currentTimeMillis() + 20_000;
        while (!ok.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < fin, detail);
            host.tick(1);
            Thread.sleep(5);
        }
    }

    /** The player's conversation with the assistant, or null. */
    @SuppressWarnings("unchecked")
    static Conversation conversation(ServerPlayer p) {
        try {
            Field f = Assistant.class.getDeclaredField("CONVERSATIONS");
            f.setAccessible(true);
            return ((Map<UUID, Conversation>) f.get(null)).get(p.getUUID());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server still works on the player's question (the end reaches the client just before). */
    public static boolean occupe(ServerPlayer p) {
        Conversation c = conversation(p);
        return c != null && c.occupe;
    }
}
