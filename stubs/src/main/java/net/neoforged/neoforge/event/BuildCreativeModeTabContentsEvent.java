// Stand-in for the game host (NeoForge 21.1): a creative tab's contents are built; mods add or remove stacks (posted on each mod bus).
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final Set<ItemStack> parentEntries;
    private final Set<ItemStack> searchEntries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey,
                                             CreativeModeTab.ItemDisplayParameters parameters,
                                             Set<ItemStack> parentEntries, Set<ItemStack> searchEntries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.parentEntries = parentEntries;
        this.searchEntries = searchEntries;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }
    public boolean hasPermissions() { return parameters.hasPermissions(); }

    /** The stacks shown in the tab itself. */
    public Set<ItemStack> getParentEntries() { return Collections.unmodifiableSet(parentEntries); }

    /** The stacks the creative search finds. */
    public Set<ItemStack> getSearchEntries() { return Collections.unmodifiableSet(searchEntries); }

    @Override public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // A stack whose item is already listed is skipped silently, and isSameItem ignores
        // components. NeoForge instead throws when the same stack is added twice, and it matches
        // stacks by both item and components.
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY && !contains(parentEntries, stack)) parentEntries.add(stack);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY && !contains(searchEntries, stack)) searchEntries.add(stack);
    }

    /**
     * Drops every stack of the same item, whatever its components, unlike NeoForge, which removes
     * only the matching stack.
     */
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.removeIf(s -> ItemStack.isSameItem(s, stack));
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.removeIf(s -> ItemStack.isSameItem(s, stack));
    }

    private static boolean contains(Set<ItemStack> set, ItemStack stack) {
        for (ItemStack s : set) if (ItemStack.isSameItem(s, stack)) return true;
        return false;
    }
}
