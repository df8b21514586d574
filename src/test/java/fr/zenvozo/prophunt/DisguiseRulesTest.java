/*
 * Checks the rules of Disguise that need no world: size clamping and eye height, the rotation step
 * by kind and its wrapping into 0 to 360, the plush form, and a write then read over a
 * registry-aware buffer. The static block calls Host.get() once before any test, ahead of the
 * helpers that look up blocks in the built-in registries. Block disguises are built from a block
 * state id, and item disguises use -1 in its place.
 */
package fr.zenvozo.prophunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import standin.Host;

class DisguiseRulesTest {
    static {
        Host.get();
    }

    /**
     * A block disguise 0.5 wide and 1 high, with no item, no rotation, no block data and no plush
     * flag.
     */
    static Disguise of(BlockState s) { return new Disguise(Block.getId(s), ItemStack.EMPTY, 0.5f, 1f, 0f, null, false); }

    /**
     * Looks up a vanilla block by its path and takes its default state.
     */
    static BlockState state(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)).defaultBlockState(); }

    @Test
    void sizesAreClampedAndTheEyesSitAt85PercentNeverBelow02() {
        // 1.5 is cut down to MAX_WIDTH, 0.1 is raised to MIN_SIZE, 2.0 is cut down to MAX_HEIGHT,
        // and 0.7 lies in range and stays as it is.
        assertEquals(Disguise.MAX_WIDTH, Disguise.clampWidth(1.5), 1e-6);
        assertEquals(Disguise.MIN_SIZE, Disguise.clampWidth(0.1), 1e-6);
        assertEquals(Disguise.MAX_HEIGHT, Disguise.clampHeight(2.0), 1e-6);
        assertEquals(0.7, Disguise.clampHeight(0.7), 1e-6);
        Disguise d = of(Blocks.STONE.defaultBlockState());
        // The eyes sit at 85 percent of the 1.0 height, so 0.85.
        assertEquals(0.85f, d.dimensions().eyeHeight(), 1e-6);
        assertEquals(0.5f, d.dimensions().width(), 1e-6);
        // 85 percent of 0.2 is 0.17, below the 0.2 floor, so the eye height is 0.2.
        assertEquals(0.2f, new Disguise(-1, ItemStack.EMPTY, 0.3f, 0.2f, 0f, null, false).eyeHeight(), 1e-6);
    }

    @Test
    void rotationStepsByKindAndStaysWithin0And360() {
        // A sign turns in 22.5-degree steps (16 positions), stone in 90-degree steps, and an item
        // disguise (state id -1) in 45-degree steps.
        assertEquals(22.5f, of(state("oak_sign")).step());
        assertEquals(90f, of(Blocks.STONE.defaultBlockState()).step());
        assertEquals(45f, new Disguise(-1, ItemStack.EMPTY, 0.4f, 0.4f, 0f, null, false).step());
        // -90 wraps up to 270 and 370 wraps down to 10.
        assertEquals(270f, of(Blocks.STONE.defaultBlockState()).withRotation(-90f).rotation());
        assertEquals(10f, of(Blocks.STONE.defaultBlockState()).withRotation(370f).rotation());
    }

    @Test
    void aPlushFacesNorthWithoutRotation() {
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        // An east-facing chest turned by 90 degrees loses both its rotation and its facing once
        // made a plush: rotation 0, facing north.
        Disguise p = of(chest).withRotation(90f).asPlush();
        assertTrue(p.plush());
        assertEquals(0f, p.rotation());
        assertEquals(Direction.NORTH, p.state().getValue(BlockStateProperties.HORIZONTAL_FACING));
        // A chest is a single block, so it has no upper half.
        assertNull(of(chest).upperHalf());
    }

    @Test
    void writeThenReadGivesTheSameDisguise() {
        // Block data with a custom name is carried through the round trip.
        CompoundTag data = new CompoundTag();
        data.putString("CustomName", "Coffre");
        // One block disguise with data, rotation and the plush flag, and one item disguise with no
        // block state.
        Disguise[] all = {
            new Disguise(Block.getId(state("oak_sign")), ItemStack.EMPTY, 0.5f, 1f, 22.5f, data, true),
            new Disguise(-1, new ItemStack(Blocks.STONE), 0.4f, 0.4f, 45f, null, false)};
        for (Disguise d : all) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
            d.write(buf);
            Disguise r = Disguise.read(buf);
            // No bytes left over shows that read takes exactly what write put in.
            assertEquals(0, buf.readableBytes());
            assertEquals(d.stateId(), r.stateId());
            assertTrue(ItemStack.matches(d.item(), r.item()));
            assertEquals(d.width(), r.width());
            assertEquals(d.height(), r.height());
            assertEquals(d.rotation(), r.rotation());
            assertEquals(d.blockData(), r.blockData());
            assertEquals(d.plush(), r.plush());
        }
        // State id -1 makes the second disguise an item rather than a block.
        assertFalse(all[1].isBlock());
    }
}
