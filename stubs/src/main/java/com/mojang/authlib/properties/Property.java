// Stand-in for the game host (Minecraft 1.21.1, its authentication library): a named, optionally signed profile property (textures).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
