// Stand-in for the game host (Minecraft 1.21.1): the entity renderers by entity type, made from the registered providers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public Camera camera;
    private Quaternionf cameraOrientation = new Quaternionf();
    private EntityRendererProvider.Context context;

    /** Sets the context renderers are made with (the client's models, item and block renderers). */
    public void setContext(EntityRendererProvider.Context context) { this.context = context; }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** Whether a renderer provider is registered for the type. */
    public boolean hasProvider(EntityType<?> type) { return providers.containsKey(type); }

    /** Makes a renderer for every registered type (the game makes them all on loading). */
    public void createRenderers() {
        renderers.clear();
        providers.forEach((t, p) -> renderers.put(t, p.create(context)));
    }

    /** The renderer made for a type, or null. */
    public EntityRenderer<?> getRenderer(EntityType<?> type) { return renderers.get(type); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> {
            EntityRendererProvider<?> p = providers.get(t);
            return p == null ? null : p.create(context);
        });
    }

    public void prepare(net.minecraft.world.level.Level level, Camera camera, Entity crosshairPickEntity) {
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
    }

    public Quaternionf cameraOrientation() { return cameraOrientation; }

    public double distanceToSqr(Entity entity) {
        return camera == null ? 0 : distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    public double distanceToSqr(double x, double y, double z) {
        if (camera == null) return 0;
        double dx = camera.getPosition().x - x, dy = camera.getPosition().y - y, dz = camera.getPosition().z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> r = getRenderer(entity);
        if (r != null) r.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
    }
}
