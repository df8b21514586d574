/*
 * Reads a build file into a Schematique and picks the parser from the file extension. A name
 * ending in .nbt, in any case, goes through the vanilla structure layout after MiseAJour has
 * upgraded the whole tag; every other name is parsed as a Sponge schematic, version 2 or 3. Both
 * parsers gather non-air block positions and states into parallel lists, copy them into the result
 * through remplir, and then add block-entity and entity tags. Sponge data is upgraded piece by
 * piece: palette strings go through etat, and block entities and entities go through MiseAJour
 * using the file's DataVersion.
 */
package fr.zenvozo.amelioration.schem;

import fr.zenvozo.amelioration.ErreurTraduite;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Lecture des builds : .schem et .schematic (format Sponge) et .nbt (format « structure » natif).
 *  Les données d'un build ancien sont remontées à la version courante de Minecraft : blocs,
 *  entités, NBT de blocs. */
public final class LecteurSchem {

    private LecteurSchem() {}

    public static Schematique lire(Path fichier) throws IOException {
        String nom = fichier.getFileName().toString();
        String bas = nom.toLowerCase(Locale.ROOT);
        // The whole file is read as gzip-compressed NBT with no heap quota on the accounter.
        CompoundTag racine = NbtIo.readCompressed(fichier, NbtAccounter.unlimitedHeap());
        return bas.endsWith(".nbt")
                ? lireStructure(nom, MiseAJour.structure(racine))
                : lireSponge(nom, racine);
    }

    // --- Sponge (v2 à la racine, v3 sous "Schematic") ---

    private static Schematique lireSponge(String nom, CompoundTag racine) throws IOException {
        // Tag type 10 is a compound. A v3 file wraps every field in a "Schematic" compound, while
        // v2 keeps them at the root.
        CompoundTag s = racine.contains("Schematic", 10) ? racine.getCompound("Schematic") : racine;
        int version = s.getInt("Version");
        // If neither level has a DataVersion, getInt yields 0, and MiseAJour treats 0 as "do not
        // upgrade".
        int dataVersion = s.contains("DataVersion") ? s.getInt("DataVersion") : racine.getInt("DataVersion");
        // A missing Width is the only test for an unrecognised layout.
        if (!s.contains("Width")) throw new ErreurTraduite("erreur.format_inconnu");
        // Sizes are stored as shorts, and & 0xFFFF reads them unsigned. A stored -1 therefore
        // becomes 65535 rather than a negative size, and the limit below rejects it.
        int w = s.getShort("Width") & 0xFFFF, h = s.getShort("Height") & 0xFFFF, l = s.getShort("Length") & 0xFFFF;
        // The 1024 limit matches the 10 bits per axis that Schematique.pack keeps.
        if (w > 1024 || h > 1024 || l > 1024)
            throw new ErreurTraduite("erreur.trop_grand_taille", w + "x" + h + "x" + l);

        // Décalage : en v3 c'est l'Offset ; avant, c'est le WEOffset de Metadata et l'Offset
        // donne le coin absolu, utilisé pour ramener les entités dans le build.
        int[] offset = s.getIntArray("Offset");
        BlockPos coinAbsolu = BlockPos.ZERO;
        BlockPos decalage;
        // In v3 coinAbsolu stays ZERO, so the entity correction further down subtracts nothing for
        // those files.
        if (version >= 3) {
            decalage = offset.length == 3 ? new BlockPos(offset[0], offset[1], offset[2]) : BlockPos.ZERO;
        } else {
            CompoundTag meta = s.getCompound("Metadata");
            decalage = meta.contains("WEOffsetX")
                    ? new BlockPos(meta.getInt("WEOffsetX"), meta.getInt("WEOffsetY"), meta.getInt("WEOffsetZ"))
                    : BlockPos.ZERO;
            if (offset.length == 3) coinAbsolu = new BlockPos(offset[0], offset[1], offset[2]);
        }
        Schematique sch = new Schematique(nom, w, h, l, decalage);

        // Palette et données-blocs : en v3 tout est sous "Blocks", sinon à la racine.
        CompoundTag blocs = version >= 3 ? s.getCompound("Blocks") : s;
        CompoundTag palette = blocs.getCompound("Palette");
        byte[] donnees = version >= 3 ? blocs.getByteArray("Data") : blocs.getByteArray("BlockData");

        // The array is sized by the largest palette id, not by the number of keys. Gaps in the
        // numbering leave null slots, and the decode loop skips those indices.
        int max = 0;
        for (String k : palette.getAllKeys()) max = Math.max(max, palette.getInt(k));
        BlockState[] parId = new BlockState[max + 1];
        for (String k : palette.getAllKeys()) parId[palette.getInt(k)] = etat(k, sch, dataVersion);

        // Décodage des indices varint, ordre x-puis-z-puis-y.
        List<Integer> pos = new ArrayList<>();
        List<BlockState> etats = new ArrayList<>();
        // Each block index is a varint: 7 low bits per byte, with the high bit meaning another
        // byte follows. For example, bytes 0x81 0x01 give 1 | (1 << 7) = 129. The loop stops when
        // it runs out of data bytes or reaches w*h*l indices, whichever comes first.
        for (int i = 0, index = 0, total = w * h * l; i < donnees.length && index < total; index++) {
            int valeur = 0, dec = 0;
            byte b;
            do {
                b = donnees[i++];
                valeur |= (b & 127) << dec;
                dec += 7;
            } while ((b & 128) != 0 && i < donnees.length);
            // Values outside the palette, null slots, air and structure voids are all dropped, so
            // only real blocks receive a position.
            BlockState st = valeur >= 0 && valeur < parId.length ? parId[valeur] : null;
            if (st == null || st.isAir() || st.is(Blocks.STRUCTURE_VOID)) continue;
            // x varies fastest, then z, then y. With w=4 and l=3, index 17 gives x=17%4=1,
            // z=17/4%3=1 and y=17/12=1.
            int x = index % w, z = index / w % l, y = index / (w * l);
            pos.add(Schematique.pack(x, y, z));
            etats.add(st);
        }
        remplir(sch, pos, etats);

        // Entités de blocs : en v3 les données sont sous "Data", sinon à plat à côté de « Id ».
        // Les anciens fichiers nomment parfois la liste "TileEntities".
        ListTag be = blocs.getList(
                version >= 3 ? "BlockEntities" : (blocs.contains("BlockEntities") ? "BlockEntities" : "TileEntities"), 10);
        for (Tag t0 : be) {
            CompoundTag t = (CompoundTag) t0;
            int[] p = t.getIntArray("Pos");
            if (p.length != 3) continue;
            CompoundTag donneesBe;
            // v3 nests the block's data under "Data". v2 stores it flat beside Pos and Id, so
            // those two keys are removed from a copy to leave only the block's own data.
            if (version >= 3) {
                donneesBe = t.getCompound("Data").copy();
            } else {
                donneesBe = t.copy();
                donneesBe.remove("Pos");
                donneesBe.remove("Id");
            }
            String id = t.getString("Id");
            // The id is stored under the lowercase "id" key that Minecraft's own block-entity NBT
            // uses.
            if (!id.isEmpty()) donneesBe.putString("id", id);
            // Les coordonnées ne sont pas gardées : la position vient de "Pos".
            donneesBe.remove("x"); donneesBe.remove("y"); donneesBe.remove("z");
            // The tag is keyed by the same packed position as the blocks and upgraded from the
            // file's DataVersion.
            sch.blocEntites.put(Schematique.pack(p[0], p[1], p[2]),
                    MiseAJour.blocEntite(donneesBe, dataVersion));
        }

        for (Tag e0 : s.getList("Entities", 10)) {
            CompoundTag t = (CompoundTag) e0;
            // List type 6 holds doubles. An entity without exactly three coordinates is skipped,
            // and so is one without an Id.
            ListTag p = t.getList("Pos", 6);
            if (p.size() != 3) continue;
            CompoundTag d = version >= 3 && t.contains("Data") ? t.getCompound("Data").copy() : t.copy();
            String id = t.getString("Id");
            if (id.isEmpty()) continue;
            d.remove("Id");
            d.putString("id", id);
            // Une position hors du build est prise pour absolue et ramenée relative au coin.
            double x = p.getDouble(0), y = p.getDouble(1), z = p.getDouble(2);
            // The box test allows one block of margin on each side. In a v2 file 10 wide whose
            // Offset X is 240, x=11 stays as it is, while x=250 becomes 250-240=10.
            boolean dedans = x >= -1 && x <= w + 1 && y >= -1 && y <= h + 1 && z >= -1 && z <= l + 1;
            if (!dedans) { x -= coinAbsolu.getX(); y -= coinAbsolu.getY(); z -= coinAbsolu.getZ(); }
            // The tag keeps a copy of the stored Pos list, while the corrected position travels in
            // the Entite record's x, y and z.
            d.put("Pos", p.copy());
            sch.entites.add(new Schematique.Entite(MiseAJour.entite(d, dataVersion), x, y, z));
        }

        return sch;
    }

    // --- .nbt : format structure de Minecraft ---

    private static Schematique lireStructure(String nom, CompoundTag racine) throws IOException {
        // List type 3 holds ints, and the structure must give exactly three sizes.
        ListTag taille = racine.getList("size", 3);
        if (taille.size() != 3) throw new ErreurTraduite("erreur.nbt_sans_taille");
        int w = taille.getInt(0), h = taille.getInt(1), l = taille.getInt(2);
        if (w > 1024 || h > 1024 || l > 1024)
            throw new ErreurTraduite("erreur.trop_grand");
        // Les coordonnées des entrées "blocks" et "entities" sont déjà relatives au min corner.
        Schematique sch = new Schematique(nom, w, h, l, BlockPos.ZERO);

        // When a file has several palettes (a list of lists, type 9), only the first is used.
        // Otherwise the single "palette" list of compounds is read.
        ListTag pal = racine.contains("palettes", 9) ? racine.getList("palettes", 9).getList(0) : racine.getList("palette", 10);
        BlockState[] parId = new BlockState[pal.size()];
        for (int i = 0; i < pal.size(); i++) {
            CompoundTag p = pal.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(p.getString("Name"));
            // A name missing from the block registry is recorded in manquants and mapped to air.
            // This keeps the palette indices aligned, and the block loop below then drops those
            // entries.
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                parId[i] = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), p);
            } else {
                sch.manquants.add(p.getString("Name"));
                parId[i] = Blocks.AIR.defaultBlockState();
            }
        }

        List<Integer> pos = new ArrayList<>();
        List<BlockState> etats = new ArrayList<>();
        for (Tag e0 : racine.getList("blocks", 10)) {
            CompoundTag b = (CompoundTag) e0;
            ListTag p = b.getList("pos", 3);
            int s = b.getInt("state");
            // Entries with a malformed pos or an out-of-range state index are skipped.
            if (p.size() != 3 || s < 0 || s >= parId.length) continue;
            BlockState st = parId[s];
            if (st.isAir() || st.is(Blocks.STRUCTURE_VOID)) continue;
            int k = Schematique.pack(p.getInt(0), p.getInt(1), p.getInt(2));
            pos.add(k);
            etats.add(st);
            // Block NBT is kept only for blocks that passed the air filter. It needs no upgrade
            // here because the whole root was already upgraded in lire.
            if (b.contains("nbt", 10)) {
                CompoundTag d = b.getCompound("nbt").copy();
                d.remove("x"); d.remove("y"); d.remove("z");
                sch.blocEntites.put(k, d);
            }
        }
        remplir(sch, pos, etats);

        // Entity positions are taken as stored with no correction. Entries whose nbt has no id, or
        // whose pos is not three doubles, are dropped.
        for (Tag e0 : racine.getList("entities", 10)) {
            CompoundTag t = (CompoundTag) e0;
            ListTag p = t.getList("pos", 6);
            CompoundTag d = t.getCompound("nbt").copy();
            if (p.size() != 3 || !d.contains("id")) continue;
            sch.entites.add(new Schematique.Entite(d, p.getDouble(0), p.getDouble(1), p.getDouble(2)));
        }
        return sch;
    }

    /**
     * Copies the boxed lists into the primitive arrays, replacing the empty arrays a Schematique
     * starts with. positions[i] and etats[i] stay paired by index.
     */
    private static void remplir(Schematique sch, List<Integer> pos, List<BlockState> etats) {
        sch.positions = new int[pos.size()];
        sch.etats = new BlockState[pos.size()];
        for (int i = 0; i < pos.size(); i++) {
            sch.positions[i] = pos.get(i);
            sch.etats[i] = etats.get(i);
        }
    }

    /** État de bloc de la palette, remonté à la version courante ; un bloc inconnu devient de l'air
     *  et son nom est noté comme manquant. */
    private static BlockState etat(String texte, Schematique sch, int dataVersion) {
        texte = MiseAJour.etatTexte(texte, dataVersion);
        try {
            // Passing false makes the parser reject a trailing {…} NBT part.
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), texte, false).blockState();
        } catch (Exception e) {
            // When parsing fails, for example on an unknown property value, the text before '[' is
            // taken as the block name. If that block is known, its default state is used and the
            // properties are lost, so "minecraft:oak_stairs[facing=up]" becomes plain oak stairs.
            String nom = texte.contains("[") ? texte.substring(0, texte.indexOf('[')) : texte;
            ResourceLocation id = ResourceLocation.tryParse(nom);
            Block b = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
            // An unparsable name, an unknown block or air itself is recorded as missing and
            // returned as air, which lireSponge then skips.
            if (b == null || b == Blocks.AIR) {
                sch.manquants.add(nom);
                return Blocks.AIR.defaultBlockState();
            }
            return b.defaultBlockState();
        }
    }
}
