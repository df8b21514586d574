// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): the controllers of one animatable instance, registered by it on creation.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Builds its controllers once, by asking the animatable to register them, and passes each trigger
 * to the controller named; unlike GeckoLib, a null controller name here reaches no controller.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    @SuppressWarnings("unchecked")
    public void addController(AnimationController<?> controller) {
        controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> c = controllers.get(controllerName);
        if (c != null) c.tryTriggerAnimation(animName);
    }

    public void stopTriggeredAnimation(String controllerName, String animName) {
        AnimationController<T> c = controllers.get(controllerName);
        if (c != null) c.stopTriggeredAnimation(animName);
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) manager.addController(c);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?> controller) { return add(new AnimationController<?>[]{controller}); }
    }
}
