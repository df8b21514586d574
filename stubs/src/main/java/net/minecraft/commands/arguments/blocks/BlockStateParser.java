// Stand-in for the game host (Minecraft 1.21.1): reads a block state written as text: "namespace:block[property=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private BlockStateParser() {}

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, @Nullable CompoundTag nbt) {}

    private static CommandSyntaxException erreur(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }

    /**
     * The lookup passed in is ignored, and ids are checked against the built-in block registry
     * instead.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        String s = text.trim();
        int crochet = s.indexOf('[');
        int accolade = s.indexOf('{');
        int finNom = crochet >= 0 ? crochet : accolade >= 0 ? accolade : s.length();
        ResourceLocation id = ResourceLocation.tryParse(s.substring(0, finNom));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw erreur("Unknown block type '" + s.substring(0, finNom) + "'");
        Block b = BuiltInRegistries.BLOCK.get(id);
        BlockState st = b.defaultBlockState();
        Map<Property<?>, Comparable<?>> lues = new LinkedHashMap<>();
        int fin = finNom;
        if (crochet >= 0) {
            int ferme = s.indexOf(']', crochet);
            if (ferme < 0) throw erreur("Expected end of properties");
            String corps = s.substring(crochet + 1, ferme).trim();
            if (!corps.isEmpty()) {
                for (String kv : corps.split(",")) {
                    int eg = kv.indexOf('=');
                    if (eg <= 0) throw erreur("Expected value for property");
                    String k = kv.substring(0, eg).trim(), v = kv.substring(eg + 1).trim();
                    Property<?> p = b.getStateDefinition().getProperty(k);
                    if (p == null) throw erreur("Block " + id + " does not have property '" + k + "'");
                    // A property given twice is overwritten here, where the game rejects it as set
                    // more than once.
                    st = with(st, p, v, lues);
                }
            }
            fin = ferme + 1;
        }
        if (fin < s.length() && s.charAt(fin) == '{' && !allowNbt) throw erreur("NBT is not allowed here");
        // The NBT part is never read, so nbt is always null even when allowNbt is true and the
        // text has a tag; the game parses it into the tag.
        return new BlockResult(st, lues, null);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState st, Property<T> p, String v, Map<Property<?>, Comparable<?>> lues)
            throws CommandSyntaxException {
        Optional<T> val = p.getValue(v);
        if (val.isEmpty()) throw erreur("Block " + st.getBlock().builtInId() + " does not accept '" + v + "' for " + p.getName() + " property");
        lues.put(p, val.get());
        return st.setValue(p, val.get());
    }
}
