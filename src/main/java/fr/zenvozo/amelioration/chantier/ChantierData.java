/*
 * Keeps every site in a name-keyed map stored as world SavedData under amelioration_chantiers.
 * get() fetches or creates it from the overworld's data storage through FABRIQUE; the loader
 * rebuilds each entry with Chantier.charger and drops any with an empty name, and save writes them
 * all back as a Chantiers list. Changes reach disk only after setDirty() marks the data for
 * saving.
 */
package fr.zenvozo.amelioration.chantier;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Registre des chantiers, sauvegardé sous le nom amelioration_chantiers.
 */
public final class ChantierData extends SavedData {

    private static final String NOM = "amelioration_chantiers";

    /**
     * A TreeMap, so sites are saved and listed in name order.
     */
    public final Map<String, Chantier> chantiers = new TreeMap<>();

    public static ChantierData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FABRIQUE, NOM);
    }

    private static final Factory<ChantierData> FABRIQUE = new Factory<>(
            ChantierData::new, ChantierData::charger, null);

    private static ChantierData charger(CompoundTag tag, HolderLookup.Provider registres) {
        ChantierData d = new ChantierData();
        for (Tag e : tag.getList("Chantiers", Tag.TAG_COMPOUND)) {
            Chantier c = Chantier.charger((CompoundTag) e);
            if (!c.nom.isEmpty()) d.chantiers.put(c.nom, c);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registres) {
        ListTag l = new ListTag();
        for (Chantier c : chantiers.values()) l.add(c.sauver());
        tag.put("Chantiers", l);
        return tag;
    }
}
