// Stand-in for the game host (Minecraft 1.21.1): a boss bar shown to a set of players.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer p) {
        // Only records a line through receive, where Minecraft sends the player a boss bar packet.
        if (players.add(p)) p.receive("[barre] " + name.getString());
    }

    public void removePlayer(ServerPlayer p) { players.remove(p); }

    public void removeAllPlayers() { players.clear(); }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
