/*
 * Registers the mod's block entity types under the "amelioration" namespace, each built from its
 * entity constructor and bound to one block from ModBlocks. The suppliers call get() on ModBlocks
 * holders, so they must run only after blocks are registered. The deferred register ensures this
 * once it is attached to the mod event bus.
 */
package fr.zenvozo.amelioration;

import fr.zenvozo.amelioration.bloc.MachineBlockEntity;
import fr.zenvozo.amelioration.bloc.RecupBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Types de « BlockEntity » (les données rattachées aux blocs). */
public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "amelioration");

    /**
     * Every cell of the machine is this same block, but MachineBlock creates this entity only for
     * the anchor cell (PARTIE 0).
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineBlockEntity>> MACHINE =
            BLOCK_ENTITIES.register("machine", () ->
                    BlockEntityType.Builder.of(MachineBlockEntity::new, ModBlocks.MACHINE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RecupBlockEntity>> COFFRE_RECUP =
            BLOCK_ENTITIES.register("coffre_recup", () ->
                    BlockEntityType.Builder.of(RecupBlockEntity::new, ModBlocks.COFFRE_RECUP.get()).build(null));

    private ModBlockEntities() {}
}
