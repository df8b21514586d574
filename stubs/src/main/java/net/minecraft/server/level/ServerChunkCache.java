// Stand-in for the game host (Minecraft 1.21.1): the chunks of a server level; every chunk is always there, so a
// ticket only records that someone asked to keep an area loaded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    /** The host's own member: the tickets held now (type, centre, radius, value). */
    public final List<Object[]> tickets = new ArrayList<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Object[]{type, pos, distance, value});
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.removeIf(t -> t[0] == type && t[1].equals(pos) && (int) t[2] == distance && t[3].equals(value));
    }
}
