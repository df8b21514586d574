package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.item.PhoneItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Garde-fou des flags de caméra ({@code rphone_camera}, {@code rphone_paysage})
 * stockés sur le téléphone : si un joueur n'envoie plus d'état pendant
 * {@link #TIMEOUT} ticks, ses flags sont retirés des téléphones qu'il tient.
 */
public final class CameraPose {

    /** Ticks écoulés depuis le dernier état reçu, par joueur. */
    private static final Map<UUID, Long> LAST_PING = new HashMap<>();

    /** ~5 s de silence. */
    private static final long TIMEOUT = 100;

    private CameraPose() {
    }

    public static void ping(UUID player) {
        // A ping sets the player's age back to zero.
        LAST_PING.put(player, 0L); // âge remis à zéro
    }

    public static void forget(UUID player) {
        LAST_PING.remove(player);
    }

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0 || LAST_PING.isEmpty()) return;
        // Ages advance by 20 once every 20 ticks. The TIMEOUT of 100 is therefore reached after 81
        // to 100 ticks of silence, depending on ping timing.
        LAST_PING.replaceAll((u, t) -> t + 20);
        LAST_PING.entrySet().removeIf(en -> {
            if (en.getValue() < TIMEOUT) return false;
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // If the player is offline, the entry is dropped without touching any items.
            if (p != null) clear(p);
            return true;
        });
    }

    public static void clear(ServerPlayer player) {
        // Both hands are checked, because the phone can be held in either.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof PhoneItem) {
                PhoneItem.removeFlags(stack, "rphone_camera", "rphone_paysage");
            }
        }
    }
}
