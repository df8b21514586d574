// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): an entity that plays animations; a triggered animation is set on its controller.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    /** Triggers an animation the named controller declared as triggerable (on every side, as the game's sync would). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) { return 0; }
}
