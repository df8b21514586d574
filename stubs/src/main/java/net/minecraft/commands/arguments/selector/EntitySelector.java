// Stand-in for the game host (Minecraft 1.21.1): a parsed selector (@s @p @a @r) or player name.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.getEntity() instanceof ServerPlayer p) out.add(p); }
            case "@a" -> out.addAll(all);
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).ifPresent(out::add);
            case "@r" -> { if (!all.isEmpty()) out.add(all.get(source.getLevel().random.nextInt(all.size()))); }
            // Any other text, selectors such as @e included, is looked up as a player name; the
            // game would also accept a UUID here.
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found.get(0);
    }
}
