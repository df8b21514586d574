// Stand-in for the game host (Minecraft 1.21.1): plays sounds. Nothing is heard; each sound played is kept, in order.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    public void stop(SoundInstance sound) { active.remove(sound); }

    public void stop() { active.clear(); }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    /** The sounds played so far, in order. */
    public List<SoundInstance> played() { return played; }
}
