// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): one channel of animation: its state handler and its triggerable animations; a trigger is kept until it is stopped.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Keeps triggerable animations by name and records the last trigger and the animation set; unlike
 * GeckoLib, which calls the state handler each frame and blends over transitionLength ticks,
 * nothing here plays an animation or calls the handler.
 */
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation triggeredAnimation;
    private String triggeredName;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public AnimationController(T animatable, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this(animatable, "base_controller", transitionTickTime, animationHandler);
    }

    public String getName() { return name; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        triggeredName = animName;
        return true;
    }

    public void stopTriggeredAnimation(String animName) {
        if (animName == null || animName.equals(triggeredName)) {
            triggeredAnimation = null;
            triggeredName = null;
        }
    }

    public void setAnimation(RawAnimation animation) { currentAnimation = animation; }

    public AnimationController<T> transitionLength(int ticks) {
        transitionLength = ticks;
        return this;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
