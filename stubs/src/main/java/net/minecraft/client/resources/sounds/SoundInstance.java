// Stand-in for the game host (Minecraft 1.21.1): a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** Whether it is heard the same wherever the listener is (menus, music, sounds "in the head"). */
    boolean isRelative();
}
