/*
 * Declares the mod's two blocks in a deferred register under "amelioration". Each supplier builds
 * its block with its properties only when the registry event runs. Afterwards the DeferredBlock
 * holders return the block through get(), which ModItems and ModBlockEntities rely on.
 */
package fr.zenvozo.amelioration;

import fr.zenvozo.amelioration.bloc.MachineBlock;
import fr.zenvozo.amelioration.bloc.RecupBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Blocs du mod. */
public final class ModBlocks {

    /**
     * Must be registered on the mod event bus; until the block registry event has run, get() on
     * the holders below has nothing to return.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("amelioration");

    /** La machine (bloc multibloc). */
    public static final DeferredBlock<MachineBlock> MACHINE = BLOCKS.register("machine",
            () -> new MachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(3.5f, 1200.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /** Le coffre « récup ». */
    public static final DeferredBlock<RecupBlock> COFFRE_RECUP = BLOCKS.register("coffre_recup",
            () -> new RecupBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModBlocks() {}
}
