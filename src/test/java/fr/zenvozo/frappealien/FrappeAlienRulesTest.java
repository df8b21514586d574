package fr.zenvozo.frappealien;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.frappealien.frappe.Chrono;
import fr.zenvozo.frappealien.frappe.Cratere;
import fr.zenvozo.frappealien.net.S2CFrappe;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class FrappeAlienRulesTest {
    @TempDir Path world;

    @Test
    void theBeamGrowsHoldsAndFades() {
        assertEquals(0, Chrono.rayonLaser(325));
        assertEquals(0, Chrono.rayonLaser(326));
        assertEquals(25, Chrono.rayonLaser(332), 1e-9);
        assertEquals(50, Chrono.rayonLaser(338));
        assertEquals(50, Chrono.rayonLaser(425));
        assertEquals(50 * Math.pow(0.5, 1.7), Chrono.rayonLaser(441), 1e-9);
        assertEquals(0, Chrono.rayonLaser(456));
        assertEquals(0, Chrono.rayonCreuse(326));
        assertEquals(25, Chrono.rayonCreuse(371), 1e-9);
        assertEquals(50, Chrono.rayonCreuse(416));
        assertEquals(50, Chrono.rayonCreuse(450));
    }

    @Test
    void theCraterDigsOutwardWithinItsBudgetToAnEllipticFloor() {
        Host host = Host.get();
        ServerLevel level = host.startServer(world).overworld();
        try {
            for (int x : new int[]{0, 7, 25, 49}) {
                for (int y = 20; y <= 63; y++) level.setBlock(new BlockPos(x, y, 0), Blocks.STONE.defaultBlockState(), 3);
            }
            level.setBlock(new BlockPos(0, 20, 0), Blocks.BEDROCK.defaultBlockState(), 3);
            Cratere c = new Cratere(level, new Vec3(0.5, 64, 0.5));
            c.creuserJusqua(5);
            assertTrue(level.getBlockState(new BlockPos(0, 63, 0)).isAir());
            assertTrue(level.getBlockState(new BlockPos(7, 63, 0)).is(Blocks.STONE));
            // Radius 50 at once: 188 columns a call, so the outer ones wait.
            c.creuserJusqua(50);
            assertTrue(level.getBlockState(new BlockPos(7, 63, 0)).isAir());
            assertTrue(level.getBlockState(new BlockPos(25, 63, 0)).is(Blocks.STONE));
            c.finir();
            // Floors: 64 - 32 at the centre, 64 - 28 at 25 blocks, 64 - 5 at 49.5 blocks; rock just below.
            assertFloor(level, 0, 32);
            assertFloor(level, 25, 36);
            assertFloor(level, 49, 59);
            // Bedrock is never dug.
            assertTrue(level.getBlockState(new BlockPos(0, 20, 0)).is(Blocks.BEDROCK));
        } finally {
            host.stopServer();
        }
    }

    static void assertFloor(ServerLevel level, int x, int floor) {
        assertTrue(level.getBlockState(new BlockPos(x, floor, 0)).isAir(), "air at the floor of " + x);
        var below = level.getBlockState(new BlockPos(x, floor - 1, 0));
        assertTrue(below.is(Blocks.MAGMA_BLOCK) || below.is(Blocks.BLACKSTONE), "rock under the floor of " + x);
        assertTrue(level.getBlockState(new BlockPos(x, floor - 2, 0)).is(Blocks.STONE));
    }

    @Test
    void theStrikePayloadComesBackAsItWasSent() {
        S2CFrappe p = new S2CFrappe(123456789L, 42, 1.5, 64, -3.25, 10.5, 63, 20.75, -987654321L);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        S2CFrappe.STREAM_CODEC.encode(buf, p);
        assertEquals(p, S2CFrappe.STREAM_CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
        assertEquals("frappealien:frappe", p.type().id().toString());
    }
}
