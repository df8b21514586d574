package fr.zenvozo.rphone.bannieres;

import fr.zenvozo.rphone.ModItems;
import fr.zenvozo.rphone.raoull.Raoull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Remplit l’onglet section par section. Les objets des mods ne sont ajoutés
 * que si le mod est chargé.
 */
public final class Bannieres {

    private Bannieres() {
    }

    /**
     * Tab order is call order: phone and stickers, plushies, Raoull, bomb, then one section per
     * mod.
     */
    public static void remplir(CreativeModeTab.Output out) {
        int[] vide = {0};
        // Section 1 : le téléphone — puis tous ses autocollants
        List<ItemStack> tel = new ArrayList<>();
        tel.add(new ItemStack(ModItems.PHONE.get()));
        for (DeferredItem<Item> sticker : ModItems.STICKERS) {
            tel.add(new ItemStack(sticker.get()));
        }
        section(out, "telephone", tel, vide);

        section(out, "peluches", List.of(
                new ItemStack(ModItems.PLUSH_TALCADO.get()),
                new ItemStack(ModItems.PLUSH_AWARIZ.get()),
                new ItemStack(ModItems.PLUSH_TALCADO_GIANT.get()),
                new ItemStack(ModItems.PLUSH_AWARIZ_GIANT.get()),
                new ItemStack(ModItems.PLUSH_TALCADO_EGG.get()),
                new ItemStack(ModItems.PLUSH_AWARIZ_EGG.get())
        ), vide);

        // Section Raoull : l’objet puis la crotte
        section(out, "raoull", List.of(
                new ItemStack(Raoull.OBJET.get()),
                new ItemStack(Raoull.CROTTE.get())
        ), vide);

        section(out, "bombe", List.of(new ItemStack(ModItems.BOMBE.get())), vide);

        // Each mod section is skipped when its mod is not loaded. That check happens inside mod().
        mod(out, "amelioration", "amelioration", id -> true, vide);
        // BananaCar : ses objets sont dans l’espace mts, préfixés « bananacar. ».
        if (ModList.get().isLoaded("mts")) {
            mod(out, "bananacar", "mts", id -> id.getPath().startsWith("bananacar."), vide);
        }
        mod(out, "portailschoix", "portailschoix", id -> true, vide);
        mod(out, "frappealien", "frappealien", id -> true, vide);
        mod(out, "oneblock", "oneblock", id -> true, vide);
        mod(out, "prophunt", "prophunt", id -> true, vide);
        mod(out, "holoyoan", "holoyoan", id -> true, vide);
    }

    /**
     * Une section d’un mod : ses items possédés (registre), filtrés par namespace.
     */
    private static void mod(CreativeModeTab.Output out, String section, String espace, Predicate<ResourceLocation> garder, int[] vide) {
        // BananaCar n'est pas un mod à part : sa section passe quand même.
        if (!ModList.get().isLoaded(section) && !"bananacar".equals(section)) {
            return;
        }
        List<ItemStack> list = new ArrayList<>();
        // Scans the whole item registry, so a mod's items come out in registry order. Air is
        // excluded because its stack is empty.
        for (Item it : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(it);
            if (id != null && espace.equals(id.getNamespace()) && garder.test(id) && it != Items.AIR) {
                list.add(new ItemStack(it));
            }
        }
        // A mod with no matching items writes nothing to the tab.
        if (!list.isEmpty()) {
            section(out, section, list, vide);
        }
    }

    /**
     * Écrit une section : ses objets, dans l’ordre.
     */
    private static void section(CreativeModeTab.Output out, String id, List<ItemStack> objets, int[] vide) {
        // La bannière : une rangée de 9 morceaux, le morceau 0 porte le dessin.
        for (int part = 0; part < 9; part++) {
            out.accept(BanniereItem.morceau(id, part, 0));
        }
        // Stacks are accepted in list order, which is the order they appear in the tab.
        for (ItemStack stack : objets) {
            out.accept(stack);
        }
        // Des morceaux vides (numérotés pour rester distincts) finissent la rangée.
        for (int i = objets.size() % 9; i != 0 && i < 9; i++) {
            out.accept(BanniereItem.morceau("", -1, ++vide[0]));
        }
    }
}
