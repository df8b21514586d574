// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): the bones of a model by name, as the animations see them.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public GeoBone getBone(String boneName) { return bones.get(boneName); }
}
