// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): a bone of a GeckoLib model, with its pose.
package software.bernie.geckolib.cache.object;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private float rotX, rotY;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() { return name; }
    public GeoBone getParent() { return parent; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
}
