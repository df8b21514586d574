// Stand-in for the game host (Minecraft 1.21.1): the client's sound engine; nothing is heard, each sound played is kept.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** The host's own member: every sound played, in order (stop() does not clear it). */
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public void stop() { playing.clear(); }
}
