/*
 * Upgrades NBT from older builds to the running game's data version with Minecraft's DataFixer,
 * and on any failure returns the input unchanged so the file still loads. ancienne decides when
 * work is needed: it skips versions of 0 or below and those that are current or newer. structure
 * upgrades a whole .nbt structure tag in one pass. blocEntite, entite and etatTexte upgrade single
 * pieces of a Sponge file, and etatTexte goes through a temporary Name/Properties compound.
 */
package fr.zenvozo.amelioration.schem;

import com.mojang.datafixers.DSL;
import com.mojang.serialization.Dynamic;

import fr.zenvozo.amelioration.Amelioration;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;

/** Mise à niveau des builds anciens : les données d'un .schem (blocs, entités, NBT de blocs) sont
 *  remontées à la version courante de Minecraft via les DataFixers. */
final class MiseAJour {

    private MiseAJour() {}

    private static int actuelle() {
        return SharedConstants.getCurrentVersion().getDataVersion().getVersion();
    }

    private static boolean ancienne(int dataVersion) {
        // A version of 0 or below means none was found, so the data is left as read.
        return dataVersion > 0 && dataVersion < actuelle();
    }

    /** .nbt : les fichiers « structure » portent leur DataVersion dans le tag (500 par défaut). */
    static CompoundTag structure(CompoundTag racine) {
        // A structure tag without a DataVersion falls back to 500 and so goes through the full fix
        // chain.
        int v = NbtUtils.getDataVersion(racine, 500);
        if (v >= actuelle()) return racine;
        try {
            // A failure is logged and the tag is used as read.
            return DataFixTypes.STRUCTURE.updateToCurrentVersion(DataFixers.getDataFixer(), racine, v);
        } catch (Exception e) {
            Amelioration.LOGGER.warn("Mise a jour de la structure impossible : {}", e.toString());
            return racine;
        }
    }

    static CompoundTag blocEntite(CompoundTag tag, int dataVersion) {
        return maj(References.BLOCK_ENTITY, tag, dataVersion);
    }

    static CompoundTag entite(CompoundTag tag, int dataVersion) {
        return maj(References.ENTITY, tag, dataVersion);
    }

    private static CompoundTag maj(DSL.TypeReference type, CompoundTag tag, int dataVersion) {
        if (!ancienne(dataVersion)) return tag;
        try {
            // The Dynamic wraps the tag for NbtOps, and the fixer runs from the file's version up
            // to the current one.
            Tag r = DataFixers.getDataFixer().update(type, new Dynamic<>(NbtOps.INSTANCE, tag),
                    dataVersion, actuelle()).getValue();
            // A result that is not a compound is discarded in favour of the input.
            return r instanceof CompoundTag c ? c : tag;
        } catch (Exception e) {
            return tag;
        }
    }

    /** État de bloc sous forme « nom[props] » remonté à la version courante ; en cas d'échec le
     *  texte est rendu tel quel. */
    static String etatTexte(String texte, int dataVersion) {
        if (!ancienne(dataVersion)) return texte;
        try {
            CompoundTag t = new CompoundTag();
            // For example, "minecraft:log[axis=y,variant=oak]" gives Name "minecraft:log" and
            // Properties {axis: "y", variant: "oak"}. Properties are read only when the text ends
            // with ']', and pairs with no '=' or an empty key are ignored.
            int crochet = texte.indexOf('[');
            t.putString("Name", crochet < 0 ? texte : texte.substring(0, crochet));
            if (crochet >= 0 && texte.endsWith("]")) {
                CompoundTag props = new CompoundTag();
                for (String kv : texte.substring(crochet + 1, texte.length() - 1).split(",")) {
                    int eg = kv.indexOf('=');
                    if (eg > 0) props.putString(kv.substring(0, eg).trim(), kv.substring(eg + 1).trim());
                }
                t.put("Properties", props);
            }
            Tag r = DataFixers.getDataFixer().update(References.BLOCK_STATE,
                    new Dynamic<>(NbtOps.INSTANCE, t), dataVersion, actuelle()).getValue();
            // The result is rebuilt as name[k=v,...]. Properties follow the compound's key
            // iteration order, which BlockStateParser accepts in any order.
            if (!(r instanceof CompoundTag c) || !c.contains("Name")) return texte;
            StringBuilder sb = new StringBuilder(c.getString("Name"));
            CompoundTag props = c.getCompound("Properties");
            if (!props.isEmpty()) {
                sb.append('[');
                boolean premier = true;
                for (String k : props.getAllKeys()) {
                    if (!premier) sb.append(',');
                    sb.append(k).append('=').append(props.getString(k));
                    premier = false;
                }
                sb.append(']');
            }
            return sb.toString();
        } catch (Exception e) {
            return texte;
        }
    }
}
