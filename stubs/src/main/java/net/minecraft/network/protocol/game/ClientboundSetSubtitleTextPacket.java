// Stand-in for the game host (Minecraft 1.21.1): the sous-titre shown on screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
    @Override public String toString() { return "[sous-titre] " + text.getString(); }
}
