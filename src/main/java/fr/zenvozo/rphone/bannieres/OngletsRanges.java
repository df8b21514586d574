package fr.zenvozo.rphone.bannieres;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Vide les onglets des mods « rangés » et retire leurs objets des onglets des
 * autres mods (et de la recherche). L’onglet RPhone, lui, garde tout.
 */
@EventBusSubscriber(modid = "rphone")
public final class OngletsRanges {

    /**
     * Les mods dont les objets ne sont rangés que dans l’onglet RPhone.
     * Pour un mod absent, l’onglet n’existe pas : rien à faire.
     */
    private static final Set<String> RANGES = Set.of(
            "frappealien", "portailschoix", "oneblock", "prophunt", "holoyoan");

    private OngletsRanges() {
    }

    /**
     * LOWEST runs after other listeners, so entries they add to their tabs are removed too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void vider(BuildCreativeModeTabContentsEvent event) {
        ResourceLocation onglet = event.getTabKey().location();
        if ("rphone".equals(onglet.getNamespace())) {
            return; // notre onglet à nous garde tout
        }
        // A listed mod's tab is emptied entirely. For mts, only tabs whose path contains
        // "bananacar" are emptied, while items must start with "bananacar.".
        boolean ongletRange = RANGES.contains(onglet.getNamespace())
                || "mts".equals(onglet.getNamespace()) && onglet.getPath().contains("bananacar");

        List<ItemStack> retirer = new ArrayList<>();
        // Parent and search entries are merged, so a stack listed only in search is removed as
        // well.
        Set<ItemStack> tous = new LinkedHashSet<>(event.getParentEntries());
        tous.addAll(event.getSearchEntries());
        for (ItemStack stack : tous) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (ongletRange
                    || id != null && (RANGES.contains(id.getNamespace())
                    || "mts".equals(id.getNamespace()) && id.getPath().startsWith("bananacar."))) {
                retirer.add(stack);
            }
        }
        // Removals happen after the scan, on a separate list.
        for (ItemStack stack : retirer) {
            // PARENT + SEARCH : retiré de l’onglet et de la recherche.
            event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }
}
