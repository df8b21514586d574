// Stand-in for the game host (Minecraft 1.21.1): the kinds of saved data that data fixers upgrade.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.fixes.References;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE,
    STRUCTURE;

    /** Brings a tag written at an older data version up to the running one (a structure: each palette state). */
    public CompoundTag updateToCurrentVersion(DataFixer fixer, CompoundTag tag, int version) {
        int actuelle = SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        CompoundTag t = tag.copy();
        if (this == STRUCTURE) {
            ListTag palette = t.getList("palette", Tag.TAG_COMPOUND);
            for (int i = 0; i < palette.size(); i++) {
                Tag r = fixer.update(References.BLOCK_STATE, new Dynamic<>(NbtOps.INSTANCE, (Tag) palette.getCompound(i)), version, actuelle).getValue();
                palette.set(i, r);
            }
            ListTag palettes = t.getList("palettes", Tag.TAG_LIST);
            for (int k = 0; k < palettes.size(); k++) {
                ListTag p = palettes.getList(k);
                for (int i = 0; i < p.size(); i++) {
                    p.set(i, fixer.update(References.BLOCK_STATE, new Dynamic<>(NbtOps.INSTANCE, (Tag) p.getCompound(i)), version, actuelle).getValue());
                }
            }
        }
        t.putInt("DataVersion", actuelle);
        return t;
    }
}
