// Stand-in for the brigadier command library: a text message (error or tooltip).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
