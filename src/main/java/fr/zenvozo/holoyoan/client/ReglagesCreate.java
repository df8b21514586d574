/*
 * After each screen finishes initialising, screens from the Catnip config UI package are walked as
 * an object graph, and every EditBox found gets its maximum length raised to 4096. The walk
 * follows GUI children of any container, but reads instance fields by reflection only on Catnip
 * classes. It shares one identity set of visited objects and stops below depth 8. Anything the
 * walk throws is logged at debug level.
 */
package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.HoloYoan;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Les cases de texte du menu de configuration de Create (bibliothèque Catnip) gardent la longueur
 * maximale par défaut d'une case de texte. Après l'ouverture du menu, on relève ce plafond sur les
 * cases qu'il contient.
 *
 * On touche en mémoire aux classes de ce mod-là : si Catnip change un jour, on renonce
 * silencieusement.
 */
@EventBusSubscriber(modid = "holoyoan", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ReglagesCreate {
    private ReglagesCreate() {
    }

    @SubscribeEvent
    public static void ouvert(ScreenEvent.Init.Post e) {
        Screen s = e.getScreen();
        // The package-prefix match accepts every Catnip config screen class, and any other screen
        // returns at once.
        if (!s.getClass().getName().startsWith("net.createmod.catnip.config.ui")) {
            return;
        }
        try {
            // The visited set is identity-based, so cycles are cut by reference, and distinct
            // widgets that compare equal are still visited separately.
            agrandir(s, 0, Collections.newSetFromMap(new IdentityHashMap<>()));
        } catch (Throwable t) {
            HoloYoan.LOGGER.debug("Holo : cases du menu de Create pas agrandies ({})", t.toString());
        }
    }

    /** @return le nombre de cases agrandies sous `o`. */
    static int agrandir(Object o, int profondeur, Set<Object> vus) {
        // The root is depth 0, so nine levels are searched. The add also marks the object as seen.
        if (o == null || profondeur > 8 || !vus.add(o)) {
            return 0;
        }
        if (o instanceof EditBox eb) {
            // A box is counted and its own fields are not searched.
            eb.setMaxLength(4096);
            return 1;
        }
        int n = 0;
        if (o instanceof ContainerEventHandler c) {
            for (GuiEventListener l : c.children()) {
                n += agrandir(l, profondeur + 1, vus);
            }
        }
        // Non-Catnip containers are explored only through children().
        if (!o.getClass().getName().startsWith("net.createmod.catnip")) {
            return n;
        }
        // The loop climbs the superclasses up to Object, so inherited private fields are read too.
        for (Class<?> k = o.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Class<?> t = f.getType();
                // A field is followed only if it can hold or lead to a box. For example, a List
                // field passes through Iterable, and an int field is skipped.
                boolean utile = EditBox.class.isAssignableFrom(t)
                        || Iterable.class.isAssignableFrom(t)
                        || t.getName().startsWith("net.createmod.catnip");
                if (!utile) {
                    continue;
                }
                // A failure on one field skips the rest of that field but keeps the counts already
                // added.
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    // Each element is visited at depth + 1. The Iterable itself is not added to
                    // the visited set.
                    if (v instanceof Iterable<?> it) {
                        for (Object x : it) {
                            n += agrandir(x, profondeur + 1, vus);
                        }
                    } else {
                        n += agrandir(v, profondeur + 1, vus);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return n;
    }
}
