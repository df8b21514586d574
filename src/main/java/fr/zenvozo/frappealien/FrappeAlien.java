/*
 * Mod entry point. The constructor attaches the sound, item and creative-tab registers and the
 * network registration to the mod bus, then subscribes this instance to the game bus. After that,
 * each server post-tick is forwarded to FrappeServeur.tick, and a stopping server triggers
 * FrappeServeur.tout_arreter.
 */
package fr.zenvozo.frappealien;

import fr.zenvozo.frappealien.frappe.FrappeServeur;
import fr.zenvozo.frappealien.net.Net;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(FrappeAlien.MODID)
public final class FrappeAlien {

    public static final String MODID = "frappealien";
    public static final Logger LOGGER = LoggerFactory.getLogger("FrappeAlien");

    public FrappeAlien(IEventBus bus, ModContainer conteneur) {
        ModSons.SONS.register(bus);
        ModItems.ITEMS.register(bus);
        ModItems.ONGLETS.register(bus);
        bus.addListener(Net::register);
        // The handlers below are instance methods, so the object itself must be registered rather
        // than the class.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void tickServeur(ServerTickEvent.Post e) {
        FrappeServeur.tick(e.getServer());
    }

    @SubscribeEvent
    public void arret(ServerStoppingEvent e) {
        FrappeServeur.tout_arreter();
    }
}
