package fr.zenvozo.oneblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * État persistant du one block (survit aux redémarrages). Il n'existe qu'UN one block :
 * poser un nouveau bloc le remplace, et l'ancien cesse alors de fonctionner.
 */
public final class OneBlockData extends SavedData {

    public boolean actif = false;     // le one block est-il en cours ?
    public String dim = "";           // dimension du one block
    public BlockPos pos = null;       // sa position précise
    public int palier = 1;            // palier actuel
    public int cassages = 0;          // cassages dans le palier actuel
    public int total = 0;             // cassages depuis le début
    public String dernier = "";       // dernier bloc donné (évite les répétitions)

    /**
     * The null third argument means no data-fix type, so saved tags are read as they are, with no
     * upgrade step.
     */
    public static final Factory<OneBlockData> FACTORY =
            new Factory<>(OneBlockData::new, OneBlockData::load, null);

    public static OneBlockData get(MinecraftServer server) {
        // Always kept in the overworld's storage under "oneblock", whatever dimension the block is
        // in, so the whole server shares one instance. When nothing is saved yet, the
        // constructor's defaults apply.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "oneblock");
    }

    public static OneBlockData load(CompoundTag t, HolderLookup.Provider r) {
        OneBlockData d = new OneBlockData();
        d.actif = t.getBoolean("actif");
        d.dim = t.getString("dim");
        if (t.contains("pos", Tag.TAG_COMPOUND)) {
            CompoundTag p = t.getCompound("pos");
            d.pos = new BlockPos(p.getInt("X"), p.getInt("Y"), p.getInt("Z"));
        }
        // Levels start at 1. A missing or zero value reads as 0 and is raised to 1.
        d.palier = Math.max(1, t.getInt("palier"));
        d.cassages = t.getInt("cassages");
        d.total = t.getInt("total");
        d.dernier = t.getString("dernier");
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider r) {
        t.putBoolean("actif", actif);
        t.putString("dim", dim);
        // pos is written only when set. load leaves it null when the key is absent, so the two
        // stay symmetric.
        if (pos != null) {
            CompoundTag p = new CompoundTag();
            p.putInt("X", pos.getX());
            p.putInt("Y", pos.getY());
            p.putInt("Z", pos.getZ());
            t.put("pos", p);
        }
        t.putInt("palier", palier);
        t.putInt("cassages", cassages);
        t.putInt("total", total);
        t.putString("dernier", dernier);
        return t;
    }
}
