// Stand-in for the game host (Minecraft 1.21.1): a sound to be played (which sound, where, how loud); nothing is heard.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isLooping();
    boolean isRelative();
    int getDelay();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
    Attenuation getAttenuation();

    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    enum Attenuation {
        NONE, LINEAR
    }
}
