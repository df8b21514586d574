package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RpClientConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Compatibilité Walkers (forme) : quand un joueur a pris une forme, on cache le pseudo du joueur
 * (sur le joueur comme sur sa forme) pour ne garder que l'étiquette de la forme -> un seul pseudo.
 * On désactive aussi l'option showPlayerNametag de Walkers.
 *
 * Sans Walkers, ou si l'option PSEUDO_TRANSFORME est active, ce système ne fait rien.
 */
@EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
public final class PseudoMorphe {
    private PseudoMorphe() {}

    // Réflexion sur Walkers (optionnel) : aucune dépendance de compilation.
    private static Method forme;        // PlayerShape.getCurrentShape(Player)
    private static Field config;        // Walkers.CONFIG
    private static Field montrer;       // CONFIG.showPlayerNametag
    private static boolean pret;        // on a tenté l'init
    private static boolean absent;      // Walkers non détecté / API indispo

    /**
     * Initialises once: pret is set first, so a failed lookup is not retried every frame. The
     * config flag is read on every call, so toggling it applies at once.
     */
    private static boolean actif() {
        if (absent) return false;
        if (!pret) {
            pret = true;
            if (!ModList.get().isLoaded("walkers")) { absent = true; return false; }
            try {
                Class<?> ps = Class.forName("tocraft.walkers.api.PlayerShape");
                forme = ps.getMethod("getCurrentShape", Player.class);
            } catch (Throwable t) { forme = null; }
            try {
                Class<?> wcfg = Class.forName("tocraft.walkers.Walkers");
                config = wcfg.getField("CONFIG");
                Object cv = config.get(null);
                montrer = cv == null ? null : cv.getClass().getField("showPlayerNametag");
            } catch (Throwable t) { config = null; montrer = null; }
            if (forme == null && montrer == null) { absent = true; return false; }
        }
        // Désactivé si l'utilisateur veut conserver le pseudo joueur transformé.
        return !RpClientConfig.PSEUDO_TRANSFORME.get();
    }

    /** Renvoie la forme actuelle du joueur ciblé (null si pas de forme / API indisponible). */
    private static Entity formeDe(Player p) {
        if (forme == null) return null;
        // Any invocation failure disables shape lookup for the rest of the session, so the error
        // does not recur every frame.
        try { return (Entity) forme.invoke(null, p); }
        catch (Throwable t) { forme = null; return null; }
    }

    /** Cache le pseudo d'un joueur qui a une forme, ainsi que celui de l'entité qui EST la forme d'un joueur. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void etiquette(RenderNameTagEvent event) {
        if (!actif()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity ent = event.getEntity();
        boolean cacher;
        if (ent instanceof Player p) {
            cacher = formeDe(p) != null; // joueur qui a une forme -> son pseudo joueur est caché
        } else {
            // Entité qui sert de forme à un joueur -> on la cache aussi.
            cacher = false;
            // Every nametag of a non-player scans all players' shapes, compared by reference.
            for (Player q : mc.level.players()) if (formeDe(q) == ent) { cacher = true; break; }
        }
        if (cacher) event.setCanRender(TriState.FALSE);
    }

    /** Remet à false, toutes les 20 ticks, le "showPlayerNametag" de Walkers. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Skips only once init has run without reaching the option; before init it falls through
        // so actif() can run it.
        if (montrer == null && pret) return; // init faite sans accès à l'option
        Minecraft mc = Minecraft.getInstance();
        // Every 20 game ticks, about once per second at normal tick rate.
        if (mc.level == null || mc.level.getGameTime() % 20 != 0) return;
        if (!actif() || montrer == null) return;
        try {
            Object c = config.get(null);
            // Only writes when the option is on, so a user re-enabling it is reset within a
            // second.
            if (c != null && montrer.getBoolean(c)) montrer.setBoolean(c, false);
        } catch (Throwable t) { montrer = null; }
    }
}
