// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): a sequence of named animations, each played once, held, looped or waited.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, "PLAY_ONCE"); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, "LOOP"); }

    public RawAnimation then(String animationName, String loopType) {
        stages.add(new Stage(animationName, loopType, 0));
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof RawAnimation r && stages.equals(r.stages); }

    @Override
    public int hashCode() { return stages.hashCode(); }

    @Override
    public String toString() { return "RawAnimation" + stages; }

    public record Stage(String animationName, String loopType, int additionalTicks) {
    }
}
