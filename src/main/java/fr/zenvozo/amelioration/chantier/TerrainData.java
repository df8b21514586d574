package fr.zenvozo.amelioration.chantier;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Terrain d'un chantier, persisté dans la sauvegarde du monde : l'état d'origine de chaque bloc noté, indexé par sa
 * position en {@code long}. Les blocs jamais notés ne coûtent rien.
 */
public final class TerrainData extends SavedData {
  /**
   * Keyed by the packed block position; a block has an entry only once it has been noted, so
   * untouched terrain adds nothing to memory or to the save.
   */
  private final Long2ObjectOpenHashMap<BlockState> blocs = new Long2ObjectOpenHashMap<>();

  /** Le terrain du chantier identifié par {@code chantier}. */
  public static TerrainData get(ServerLevel niveau, String chantier) {
    // One saved file per site identifier: an existing file is loaded, otherwise an empty terrain
    // is created.
    return niveau.getDataStorage().computeIfAbsent(FABRIQUE, "amelioration_terrain_" + chantier);
  }

  private static final SavedData.Factory<TerrainData> FABRIQUE = new SavedData.Factory<>(
      TerrainData::new,
      TerrainData::charger,
      null);

  /** Vrai si l'état d'origine du bloc est connu. */
  public boolean connu(long posL) { return blocs.containsKey(posL); }

  /** L'état d'origine du bloc, {@code null} s'il n'a jamais été noté. */
  public @Nullable BlockState get(long posL) { return blocs.get(posL); }

  /** Noter l'état d'origine du bloc s'il ne l'est pas déjà (premier contact seulement). */
  public void noter(long posL, BlockState etat) {
    // The first state noted wins and later calls never overwrite it; the data is marked dirty only
    // when an entry was actually added.
    if (blocs.putIfAbsent(posL, etat) == null) setDirty();
  }

  /** Oublier le bloc. */
  public void oublier(long posL) {
    // Marked dirty only if the block was actually present.
    if (blocs.remove(posL) != null) setDirty();
  }

  /** Vider le terrain. */
  public void toutOublier() {
    if (!blocs.isEmpty()) { blocs.clear(); setDirty(); }
  }

  /** Les blocs notés et leurs états d'origine. */
  public Iterable<Long2ObjectMap.Entry<BlockState>> entrees() { return blocs.long2ObjectEntrySet(); }

  // Palette d'états + indice par bloc : les états se répètent, chacun n'est écrit qu'une fois.
  private static TerrainData charger(CompoundTag etiquette, HolderLookup.Provider registres) {
    TerrainData d = new TerrainData();
    List<BlockState> palette = new ArrayList<>();
    // Example: three blocks with states A, B, A load from Palette [A, B], Pos [p1, p2, p3] and
    // Etat [0, 1, 0].
    for (Tag t : etiquette.getList("Palette", Tag.TAG_COMPOUND))
      palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), (CompoundTag) t));
    long[] pos = etiquette.getLongArray("Pos");
    int[] idx = etiquette.getIntArray("Etat");
    // If the two arrays differ in length, the extra entries are dropped.
    for (int i = 0; i < Math.min(pos.length, idx.length); i++) {
      // Indices outside the palette are skipped rather than failing the whole load.
      if (idx[i] >= 0 && idx[i] < palette.size()) d.blocs.put(pos[i], palette.get(idx[i]));
    }
    return d;
  }

  @Override
  public CompoundTag save(CompoundTag etiquette, HolderLookup.Provider registres) {
    Object2IntOpenHashMap<BlockState> index = new Object2IntOpenHashMap<>();
    ListTag palette = new ListTag();
    long[] pos = new long[blocs.size()];
    int[] idx = new int[blocs.size()];
    int i = 0;
    for (Long2ObjectMap.Entry<BlockState> e : blocs.long2ObjectEntrySet()) {
      BlockState s = e.getValue();
      // The first occurrence of a state takes the next palette index, and repeats reuse it.
      if (!index.containsKey(s)) { index.put(s, palette.size()); palette.add(NbtUtils.writeBlockState(s)); }
      pos[i] = e.getLongKey();
      idx[i] = index.getInt(s);
      i++;
    }
    etiquette.put("Palette", palette);
    etiquette.put("Pos", new LongArrayTag(pos));
    etiquette.putIntArray("Etat", idx);
    return etiquette;
  }
}
