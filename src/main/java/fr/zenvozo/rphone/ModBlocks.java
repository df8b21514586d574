/*
 * Registers the plush blocks in the "rphone" namespace through one deferred register, each created
 * lazily by a supplier when the register fires. All four share the wool-sounding, non-occluding
 * properties built by plush() and differ only in strength. The two small ones also pass two
 * numbers to PlushBlock. BLOCKS must be declared above the holders because static fields
 * initialise in text order.
 */
package fr.zenvozo.rphone;

import fr.zenvozo.rphone.block.GiantPlushBlock;
import fr.zenvozo.rphone.block.PlushBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    private ModBlocks() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("rphone");

    /**
     * Builds a fresh Properties object on each call, so no two blocks share a mutable instance.
     * noOcclusion stops the block from hiding neighbouring faces.
     */
    private static BlockBehaviour.Properties plush(float strength) {
        return BlockBehaviour.Properties.of()
                .strength(strength)
                .noOcclusion()
                .sound(SoundType.WOOL);
    }

    public static final DeferredBlock<Block> PLUSH_TALCADO = BLOCKS.register("plush_talcado",
            () -> new PlushBlock(plush(0.5F), 4.0, 14.6));

    public static final DeferredBlock<Block> PLUSH_AWARIZ = BLOCKS.register("plush_awariz",
            () -> new PlushBlock(plush(0.5F), 5.0, 14.0));

    // Versions geantes.
    public static final DeferredBlock<Block> PLUSH_TALCADO_GIANT = BLOCKS.register("plush_talcado_giant",
            () -> new GiantPlushBlock(plush(1.5F)));

    /**
     * Giant plushes use strength 1.5, three times the 0.5 of the small ones, so they take longer
     * to break.
     */
    public static final DeferredBlock<Block> PLUSH_AWARIZ_GIANT = BLOCKS.register("plush_awariz_giant",
            () -> new GiantPlushBlock(plush(1.5F)));
}
