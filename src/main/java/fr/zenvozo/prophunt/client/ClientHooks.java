package fr.zenvozo.prophunt.client;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.Disguises;
import fr.zenvozo.prophunt.net.S2CDisguise;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClientHooks {
    private ClientHooks() {}

    /** A disguise update arrives: store or remove it, refresh the player's dimensions and cached render. */
    public static void onDisguise(S2CDisguise p) {
        // put and remove both return the previous value, so old is the former disguise or null.
        Disguise old = p.disguise == null
                ? Disguises.CLIENT.remove(p.player)
                : Disguises.CLIENT.put(p.player, p.disguise);
        var mc = Minecraft.getInstance();
        if (mc.level != null) {
            Player pl = mc.level.getPlayerByUUID(p.player);
            if (pl != null) pl.refreshDimensions();
        }
        PropRenderer.forget(p.player);
        // Same block state and item as before: keep the local freeze state.
        boolean sameProp = old != null && p.disguise != null
                && old.stateId() == p.disguise.stateId()
                && ItemStack.matches(old.item(), p.disguise.item());
        // A new, removed or different disguise counts as a change. Updates for other players leave
        // the local state alone.
        if (!sameProp) {
            // Our own disguise changed: reset the local freeze state.
            if (mc.player != null && p.player.equals(mc.player.getUUID())) {
                ClientEvents.resetLocalState();
            }
        }

    }
}
