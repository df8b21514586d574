// Stand-in for the game host (Minecraft 1.21.1): the view point (position, rotation, followed entity), set by the client.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private Entity entity;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** Places the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity, boolean detached) {
        // The detached flag is ignored: the game pulls a detached camera back from the entity and
        // interpolates by partial tick, while here it stays at the eyes.
        this.entity = entity;
        setPosition(entity.getEyePosition());
        setRotation(entity.getYRot(), entity.getXRot());
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        new Vector3f(0, 0, -1).rotate(rotation, forwards);
        new Vector3f(-1, 0, 0).rotate(rotation, left);
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getLeftVector() { return left; }
    public Entity getEntity() { return entity; }
}
