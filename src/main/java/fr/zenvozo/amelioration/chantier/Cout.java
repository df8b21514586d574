package fr.zenvozo.amelioration.chantier;

import com.google.gson.JsonObject;

import fr.zenvozo.amelioration.Txt;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Un poste de coût d'un niveau : un item précis, ou, si {@code famille} est renseigné, une famille
 * de matériaux (tag d'items), à hauteur de {@code nombre}.
 */
public final class Cout {

    public ResourceLocation item;
    public int nombre;
    @Nullable
    public ResourceLocation famille;

    // ------------------------------------------------------------------
    // Noms lisibles des familles (clés de traduction).
    // ------------------------------------------------------------------
    private static final Map<String, String> NOMS_FAMILLES = Map.ofEntries(
            Map.entry("minecraft:logs", "buches"),
            Map.entry("minecraft:logs_that_burn", "buches"),
            Map.entry("minecraft:planks", "planches"),
            Map.entry("minecraft:wool", "laine"),
            Map.entry("minecraft:wooden_slabs", "dalles_bois"),
            Map.entry("minecraft:wooden_stairs", "escaliers_bois"),
            Map.entry("minecraft:stone_bricks", "pierres_taillees"),
            Map.entry("minecraft:terracotta", "terre_cuite"),
            Map.entry("minecraft:sand", "sable"),
            Map.entry("minecraft:coals", "charbon"),
            Map.entry("minecraft:leaves", "feuilles"),
            Map.entry("minecraft:saplings", "pousses"),
            Map.entry("minecraft:candles", "bougies"),
            Map.entry("minecraft:beds", "lits"),
            // Anciennes clés "forge:" comme nouvelles clés "c:".
            Map.entry("forge:ingots/iron", "fer"),
            Map.entry("forge:ingots/gold", "or"),
            Map.entry("forge:gems/diamond", "diamants"),
            Map.entry("forge:glass", "verre"),
            Map.entry("forge:concrete", "beton"),
            Map.entry("c:ingots/iron", "fer"),
            Map.entry("c:ingots/gold", "or"),
            Map.entry("c:gems/diamond", "diamants"),
            Map.entry("c:glass_blocks", "verre"),
            Map.entry("c:concretes", "beton"));

    // ------------------------------------------------------------------
    // Migration des familles "forge:" vers les tags d'item "c:" de 1.21.
    // ------------------------------------------------------------------
    private static final Map<String, String> FAMILLES_1_21 = Map.of(
            "forge:ingots/iron", "c:ingots/iron",
            "forge:ingots/gold", "c:ingots/gold",
            "forge:gems/diamond", "c:gems/diamond",
            "forge:glass", "c:glass_blocks",
            "forge:concrete", "c:concretes");

    public Cout(ResourceLocation item, int nombre, @Nullable ResourceLocation famille) {
        this.item = item;
        // nombre is at least 1, so 0 or a negative count becomes 1.
        this.nombre = Math.max(1, nombre);
        // Older "forge:" families are migrated here, so loading old data and saving it again
        // writes the "c:" form.
        this.famille = convertir(famille);
    }

    /** Remap une famille "forge:" vers le tag d'item "c:" equivalent (no-op si deja migree). */
    @Nullable
    private static ResourceLocation convertir(@Nullable ResourceLocation famille) {
        if (famille == null) {
            return null;
        }
        String n = FAMILLES_1_21.get(famille.toString());
        // An unlisted family, or one already in "c:" form, is kept as is.
        return n == null ? famille : ResourceLocation.parse(n);
    }

    /** L'item représentatif du coût (icône, nom) ; {@code barrier} si l'identifiant est inconnu. */
    public Item objet() {
        // An unknown id gives the barrier item.
        return BuiltInRegistries.ITEM.getOptional(item).orElse(Items.BARRIER);
    }

    public ItemStack icone() {
        return new ItemStack(objet());
    }

    /** Clé de totalisation : la famille si elle existe, l'item sinon. */
    public String cle() {
        // The "#" keeps family keys apart from item keys. Changing a poste's family or item
        // strands its earlier deposits under the old key.
        return famille != null ? "#" + famille : item.toString();
    }

    /** Cette pile convient-elle à ce poste ? */
    public boolean accepte(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // A family match accepts the stack at once. The exact item is accepted even when it is not
        // in the tag.
        if (famille != null && stack.is(TagKey.create(Registries.ITEM, famille))) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return item.equals(id);
    }

    /** Nom affiché : un item précis se nomme ; une famille se nomme par sa traduction. */
    public Component nom() {
        if (famille != null) {
            // famille is already migrated, so the "forge:" entries are only reached through
            // nomFamille.
            String n = NOMS_FAMILLES.get(famille.toString());
            if (n != null) {
                return Txt.t("famille." + n);
            }
            // Famille sans nom traduit : nom de l'item suivi du suffixe de famille.
            return Component.empty().append(objet().getDescription()).append(Txt.t("famille.suffixe"));
        }
        return objet().getDescription();
    }

    /** Nom d'une famille, ou son identifiant préfixé de # s'il n'est pas connu. */
    public static String nomFamille(ResourceLocation famille) {
        String n = NOMS_FAMILLES.get(famille.toString());
        // An unknown family gives "#" plus its id, for example "#c:ingots/copper".
        return n != null ? n : "#" + famille;
    }

    // ---- NBT ----

    public CompoundTag sauver() {
        CompoundTag t = new CompoundTag();
        t.putString("Item", item.toString());
        t.putInt("N", nombre);
        if (famille != null) {
            t.putString("Famille", famille.toString());
        }
        return t;
    }

    public static Cout charger(CompoundTag t) {
        // An unparsable Famille gives null, and the poste matches on its item only.
        ResourceLocation f = t.contains("Famille") ? ResourceLocation.tryParse(t.getString("Famille")) : null;
        ResourceLocation i = ResourceLocation.tryParse(t.getString("Item"));
        // A missing N reads as 0, which the constructor raises to 1.
        return new Cout(i == null ? ResourceLocation.withDefaultNamespace("barrier") : i,
                t.getInt("N"), f);
    }

    // ---- JSON (config/amelioration/chantiers/*.json) ----

    public JsonObject json() {
        JsonObject o = new JsonObject();
        o.addProperty("item", item.toString());
        o.addProperty("nombre", nombre);
        if (famille != null) {
            o.addProperty("famille", famille.toString());
        }
        return o;
    }

    public static Cout json(JsonObject o) {
        ResourceLocation i = ResourceLocation.tryParse(o.has("item") ? o.get("item").getAsString() : "minecraft:barrier");
        ResourceLocation f = o.has("famille") ? ResourceLocation.tryParse(o.get("famille").getAsString()) : null;
        // A poste without nombre asks for 1.
        int n = o.has("nombre") ? o.get("nombre").getAsInt() : 1;
        return new Cout(i == null ? ResourceLocation.withDefaultNamespace("barrier") : i, n, f);
    }
}
