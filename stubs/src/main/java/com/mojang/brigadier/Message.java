// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): a text message (error or tooltip).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
