/*
 * Keeps the mod's server state in one SavedData instance: the portals in place and the blocks
 * waiting to be restored. get fetches or creates it from the overworld's data storage, so one
 * instance serves every dimension and each entry carries its own dimension string. load rebuilds
 * both lists from the saved tag and save writes them back under the same keys; a key absent from
 * the tag falls back to the field's default. SavedData writes only data marked dirty, so code that
 * edits the lists must call setDirty for the change to persist.
 */
package fr.zenvozo.portailschoix.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * État serveur persistant : portails actifs, et blocs en attente de restauration.
 */
public class DataPortails extends SavedData {

    /**
     * One portal: dimension, origin, axis and display options, which load and save carry over as
     * they are.
     */
    public static final class Portail {
        public String dim;
        public BlockPos origin;
        public Direction.Axis axis;
        public String choix = "";
        public int couleur = 16;         // 16 par défaut
        public boolean texte = true;
        public String texteLibre = "";   // "" = texte par défaut
        public UUID texteId;             // ancre du texte flottant
        public boolean sansCadre;
        public int materiau;

        /**
         * Block states, written by save and read back by load in the same list order.
         */
        public final List<BlockState> sol = new ArrayList<>();

        /**
         * Identity string, e.g. dim "minecraft:overworld", origin (10, 64, -3) and axis X give
         * "minecraft:overworld|10,64,-3|x"; parKey matches against it.
         */
        public String key() {
            return dim + "|" + origin.getX() + "," + origin.getY() + "," + origin.getZ() + "|" + axis.getName();
        }
    }

    /**
     * One block waiting to be put back: its place, its former state and the block placed over it.
     */
    public static final class Resto {
        public String dim;
        public BlockPos pos;
        public BlockState ancien;
        public Block pose;      // bloc posé à la place de l'ancien
        public long quand;
    }

    public final List<Portail> portails = new ArrayList<>();
    public final List<Resto> restos = new ArrayList<>();

    private static final SavedData.Factory<DataPortails> FACTORY = new SavedData.Factory<>(
            DataPortails::new, DataPortails::load, null);

    public static DataPortails get(MinecraftServer server) {
        // computeIfAbsent loads the "portailschoix" data through FACTORY if it was saved, and
        // otherwise creates an empty instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "portailschoix");
    }

    private static CompoundTag ecrirePos(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.putInt("X", pos.getX());
        t.putInt("Y", pos.getY());
        t.putInt("Z", pos.getZ());
        return t;
    }

    private static BlockPos lirePos(CompoundTag c, String cle) {
        // Compound form, as ecrirePos writes it; e.g. {X:10, Y:64, Z:-3} gives (10, 64, -3).
        if (c.contains(cle, Tag.TAG_COMPOUND)) {
            CompoundTag t = c.getCompound(cle);
            return new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z"));
        }
        // Ancien format
        return NbtUtils.readBlockPos(c, cle).orElse(BlockPos.ZERO);
    }

    public Portail parKey(String key) {
        // Linear scan that returns the first match, so with duplicate keys only the earliest
        // portal is found; null when none matches.
        for (Portail p : portails) if (p.key().equals(key)) return p;
        return null;
    }

    public static DataPortails load(CompoundTag tag, HolderLookup.Provider registres) {
        DataPortails d = new DataPortails();
        HolderGetter<Block> blocs = registres.lookupOrThrow(Registries.BLOCK);
        for (Tag t : tag.getList("portails", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            Portail p = new Portail();
            p.dim = c.getString("dim");
            p.origin = lirePos(c, "origin");
            // Only the exact string "z" gives the Z axis; any other value, including a missing
            // key, reads as X.
            p.axis = "z".equals(c.getString("axis")) ? Direction.Axis.Z : Direction.Axis.X;
            p.choix = c.getString("choix");
            // contains is needed here and for "texte" because a missing key would read as 0 or
            // false, not the defaults 16 and true.
            p.couleur = c.contains("couleur") ? c.getInt("couleur") : 16;
            p.texte = !c.contains("texte") || c.getBoolean("texte");
            // save leaves out an empty texteLibre, and getString gives "" for a missing key, so
            // the empty value survives a round trip.
            p.texteLibre = c.getString("texteLibre");
            if (c.hasUUID("texteId")) p.texteId = c.getUUID("texteId");
            p.sansCadre = c.getBoolean("sansCadre");
            p.materiau = c.getInt("materiau");
            for (Tag s : c.getList("sol", Tag.TAG_COMPOUND)) p.sol.add(NbtUtils.readBlockState(blocs, (CompoundTag) s));
            d.portails.add(p);
        }
        for (Tag t : tag.getList("restos", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            Resto r = new Resto();
            r.dim = c.getString("dim");
            r.pos = lirePos(c, "pos");
            r.ancien = NbtUtils.readBlockState(blocs, c.getCompound("ancien"));
            // The placed block is stored by registry id; an id that cannot be parsed becomes air.
            ResourceLocation idPose = ResourceLocation.tryParse(c.getString("pose"));
            r.pose = idPose == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(idPose);
            r.quand = c.getLong("quand");
            d.restos.add(r);
        }
        return d;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registres) {
        ListTag list = new ListTag();
        for (Portail p : portails) {
            CompoundTag c = new CompoundTag();
            c.putString("dim", p.dim);
            c.put("origin", ecrirePos(p.origin));
            c.putString("axis", p.axis.getName());
            c.putString("choix", p.choix);
            c.putInt("couleur", p.couleur);
            c.putBoolean("texte", p.texte);
            if (!p.texteLibre.isEmpty()) c.putString("texteLibre", p.texteLibre);
            if (p.texteId != null) c.putUUID("texteId", p.texteId);
            c.putBoolean("sansCadre", p.sansCadre);
            c.putInt("materiau", p.materiau);
            ListTag sl = new ListTag();
            for (BlockState s : p.sol) sl.add(NbtUtils.writeBlockState(s));
            c.put("sol", sl);
            list.add(c);
        }
        tag.put("portails", list);

        ListTag rl = new ListTag();
        for (Resto r : restos) {
            CompoundTag c = new CompoundTag();
            c.putString("dim", r.dim);
            c.put("pos", ecrirePos(r.pos));
            c.put("ancien", NbtUtils.writeBlockState(r.ancien));
            // Stores the placed block's registry id, which load reads back with tryParse.
            c.putString("pose", BuiltInRegistries.BLOCK.getKey(r.pose).toString());
            c.putLong("quand", r.quand);
            rl.add(c);
        }
        tag.put("restos", rl);
        return tag;
    }
}
