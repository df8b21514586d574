/*
 * Wires the mod into the loader. The constructor attaches the deferred registers for blocks,
 * items, block entities, menus, particles and creative tabs to the mod bus, and adds the network
 * payload registration. It then adds game-bus listeners that send command registration, server
 * start, each post-tick, server stop, player login and dimension change to the command, schematic
 * and works managers. The static id helper builds resource locations in the mod's namespace.
 */
package fr.zenvozo.amelioration;

import com.mojang.logging.LogUtils;

import fr.zenvozo.amelioration.cmd.AmelioCommande;
import fr.zenvozo.amelioration.net.Net;
import fr.zenvozo.amelioration.schem.Schems;
import fr.zenvozo.amelioration.travaux.GestionTravaux;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

/** Amélioration : point d'entrée du mod (registres, réseau, commande, travaux). */
@Mod(Amelioration.MODID)
public class Amelioration {

    public static final String MODID = "amelioration";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Called once by the loader with the mod's own bus; the registers must be attached here,
     * before the registry events fire, or their entries are never added.
     */
    public Amelioration(IEventBus modBus, ModContainer container) {
        // Blocks first: items and block entities fetch them inside their suppliers.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModTabs.TABS.register(modBus);
        modBus.addListener(Net::register);

        // Game bus: the command, the works' clock, their end at stop and the late joiners.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> AmelioCommande.enregistrer(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent e) -> Schems.preparerDossiers());
        // The Post phase runs after the server's own work each game tick, and passing the server
        // lets the works reach any of its levels.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> GestionTravaux.tick(e.getServer()));
        // Stopping fires while the server still runs, so toutTerminer can still reach the levels
        // the works touch.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> GestionTravaux.toutTerminer());
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Login and dimension change both catch the player up; the instanceof guard keeps only
            // server-side players.
            if (e.getEntity() instanceof ServerPlayer sp) GestionTravaux.rattraper(sp);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) GestionTravaux.rattraper(sp);
        });
    }

    /** Identifiant dans l'espace du mod : id("machine") donne amelioration:machine. */
    public static ResourceLocation id(String path) {
        // The path must use only characters ResourceLocation accepts, otherwise construction
        // throws.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
