// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): whether a controller keeps playing.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
