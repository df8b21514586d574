// Stand-in for the brigadier command library: marker for a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
