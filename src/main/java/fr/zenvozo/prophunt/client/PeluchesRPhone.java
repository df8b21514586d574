package fr.zenvozo.prophunt.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bridge to the RPhone plush models, looked up by reflection so nothing
 * breaks when that mod is absent.
 */
final class PeluchesRPhone {
    private static Method dessin;
    private static boolean cherche;

    private PeluchesRPhone() {}

    /** The plush variant for an RPhone plush block, null for anything else. */
    static String variante(BlockState state) {
        if (state == null) {
            return null;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Only blocks in the rphone namespace can be plushes.
        if (id == null || !"rphone".equals(id.getNamespace())) {
            return null;
        }
        return switch (id.getPath()) {
            case "plush_talcado" -> "talcado";
            case "plush_awariz" -> "awariz";
            default -> null;
        };
    }

    static boolean dessiner(String variante, Player p, PoseStack pose,
                            MultiBufferSource buffers, int light, float pt) {
        // Looked up once by reflection; false when the method can't be found.
        if (!cherche) {
            // Set before the lookup, so a failed lookup is never retried.
            cherche = true;
            try {
                dessin = Class.forName("fr.zenvozo.rphone.client.PlushModels")
                        .getMethod("render", String.class, PoseStack.class,
                                MultiBufferSource.class, int.class,
                                float.class, float.class, float.class, float.class, float.class, float.class);
            } catch (Throwable t) {
                dessin = null;
            }
        }
        if (dessin == null) {
            return false;
        }
        // rotLerp wraps around 360: body yaw from 350 to 10 at half a tick gives 360, the same as
        // 0, rather than 180.
        float corps = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        float tete = Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
        float tangage = Mth.lerp(pt, p.xRotO, p.getXRot());
        // Walk animation speed capped at 1.
        float vitesse = Math.min(1f, p.walkAnimation.speed(pt));
        float position = p.walkAnimation.position(pt);
        try {
            // Static method, hence the null receiver. The last argument is fixed at 1.
            dessin.invoke(null, variante, pose, buffers, light, corps, tete, tangage, position, vitesse, 1f);
            return true;
        } catch (Throwable t) {
            // A failed call clears the method while cherche stays set, so later calls return false
            // without trying again.
            dessin = null;
            return false;
        }
    }

}
