// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): marker for a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
