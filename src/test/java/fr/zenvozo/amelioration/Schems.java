/*
 * Writes small compressed NBT files in the Sponge v2, Sponge v3 and structure layouts, for the
 * reader tests. Palette indices are given in order of first appearance. Each writer builds its
 * compound and hands it to write, which creates the parent directories and rethrows IOException
 * unchecked.
 */
package fr.zenvozo.amelioration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;

/** Small schematic files written by the tests: a layout of block names, x fastest, then z, then y. */
final class Schems {
    private Schems() {}

    /** Sponge v2 (v3 when version is 3): blocks as varints over a palette, block entities beside. */
    static Path sponge(Path file, int version, int dataVersion, int w, int h, int l, String[] blocs, CompoundTag... blocEntites) {
        Map<String, Integer> palette = new LinkedHashMap<>();
        // There is no check that blocs.length equals w*h*l; the oversize test passes one name for
        // 1100 cells.
        byte[] data = new byte[blocs.length];
        // palette.size() is read before the new name is inserted, so the indices run 0, 1, 2 in
        // first-seen order. Each index is stored as one byte, which is a valid varint only while
        // the palette has fewer than 128 names.
        for (int i = 0; i < blocs.length; i++) data[i] = (byte) (int) palette.computeIfAbsent(blocs[i], k -> palette.size());
        CompoundTag pal = new CompoundTag();
        palette.forEach(pal::putInt);
        ListTag be = new ListTag();
        for (CompoundTag t : blocEntites) be.add(t);
        CompoundTag s = new CompoundTag();
        s.putInt("Version", version);
        s.putInt("DataVersion", dataVersion);
        // The dimensions are cast to short, so sizes above 32767 would wrap; 1100 fits.
        s.putShort("Width", (short) w);
        s.putShort("Height", (short) h);
        s.putShort("Length", (short) l);
        CompoundTag racine = new CompoundTag();
        // Version 3 nests Palette, Data and BlockEntities under Blocks and the whole under a
        // Schematic root. Version 2 keeps them flat at the root, with BlockData.
        if (version >= 3) {
            CompoundTag b = new CompoundTag();
            b.put("Palette", pal);
            b.putByteArray("Data", data);
            b.put("BlockEntities", be);
            s.put("Blocks", b);
            racine.put("Schematic", s);
        } else {
            s.put("Palette", pal);
            s.putByteArray("BlockData", data);
            s.put("BlockEntities", be);
            racine = s;
        }
        return write(file, racine);
    }

    /** A chest's block entity at a position, holding one stack, as Sponge writes it (v2: flat; v3: under Data). */
    static CompoundTag coffre(int version, int x, int y, int z, String item, int count) {
        CompoundTag stack = new CompoundTag();
        stack.putByte("Slot", (byte) 0);
        stack.putString("id", item);
        // The stack's count is written as an int under "count".
        stack.putInt("count", count);
        ListTag items = new ListTag();
        items.add(stack);
        CompoundTag t = new CompoundTag();
        t.putIntArray("Pos", new int[] {x, y, z});
        t.putString("Id", "minecraft:chest");
        // A v3 block entity keeps its contents under Data; a v2 one holds Items directly.
        if (version >= 3) {
            CompoundTag d = new CompoundTag();
            d.put("Items", items);
            t.put("Data", d);
        } else {
            t.put("Items", items);
        }
        return t;
    }

    /** A structure .nbt file: size, palette, blocks with their palette index. */
    static Path structure(Path file, int dataVersion, int w, int h, int l, String[] blocs) {
        Map<String, Integer> palette = new LinkedHashMap<>();
        ListTag blocks = new ListTag();
        for (int i = 0; i < blocs.length; i++) {
            // The index is turned into coordinates, for example w=1, l=2, i=3 gives x=0, z=1, y=1.
            int x = i % w, z = i / w % l, y = i / (w * l);
            CompoundTag b = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(IntTag.valueOf(x));
            pos.add(IntTag.valueOf(y));
            pos.add(IntTag.valueOf(z));
            b.put("pos", pos);
            b.putInt("state", palette.computeIfAbsent(blocs[i], k -> palette.size()));
            blocks.add(b);
        }
        ListTag pal = new ListTag();
        // LinkedHashMap keeps the insertion order, so each name's position in this list matches
        // the state index written for its blocks.
        palette.keySet().forEach(n -> {
            CompoundTag p = new CompoundTag();
            p.putString("Name", n);
            pal.add(p);
        });
        ListTag size = new ListTag();
        size.add(IntTag.valueOf(w));
        size.add(IntTag.valueOf(h));
        size.add(IntTag.valueOf(l));
        CompoundTag racine = new CompoundTag();
        racine.putInt("DataVersion", dataVersion);
        racine.put("size", size);
        racine.put("palette", pal);
        racine.put("blocks", blocks);
        racine.put("entities", new ListTag());
        return write(file, racine);
    }

    private static Path write(Path file, CompoundTag racine) {
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(racine, file);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
