package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import fr.zenvozo.holoyoan.HoloYoan;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Les deux shaders de l'hologramme :
 * <ul>
 *   <li>{@code holo} : le corps.</li>
 *   <li>{@code holo_additif} : le halo qui déborde du corps et le socle.</li>
 * </ul>
 * Partagés par tous les hologrammes. Si leur chargement échoue, les instances restent nulles et
 * le rendu se rabat sur l'effet "simple".
 */
@EventBusSubscriber(modid = "holoyoan", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ShadersHolo {
    /**
     * Filled by the registerShader callbacks on each shader reload, not by the constructor call
     * here.
     */
    private static ShaderInstance holo;
    private static ShaderInstance additif;

    private ShadersHolo() {
    }

    @SubscribeEvent
    public static void enregistrer(RegisterShadersEvent event) {
        // On attrape large : quel que soit l'échec, l'effet "simple" prend la relève.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("holoyoan", "holo"),
                            DefaultVertexFormat.NEW_ENTITY),
                    s -> holo = s);
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("holoyoan", "holo_additif"),
                            DefaultVertexFormat.NEW_ENTITY),
                    s -> additif = s);
        } catch (Throwable t) {
            // Both are reset, so pret() stays false even if only one of the two had been set
            // before the failure.
            holo = null;
            additif = null;
            HoloYoan.LOGGER.warn(
                    "Holo : shader de l'hologramme refuse par la carte graphique, effet simple"
                            + " a la place ({})",
                    t.toString());
        }
    }

    /** Les deux shaders sont-ils prêts ? */
    public static boolean pret() {
        // Both are required: the body uses holo, while the halo and the base use additif.
        return holo != null && additif != null;
    }

    public static ShaderInstance holo() {
        return holo;
    }

    public static ShaderInstance additif() {
        return additif;
    }

    /** Passe la hauteur de la caméra (uniforme CamY) aux deux shaders. */
    static void preparer() {
        // The camera height is read at each state setup, so it matches the frame being drawn.
        float y = (float) Minecraft.getInstance().gameRenderer.getMainCamera()
                .getPosition().y;
        if (holo != null) {
            // safeGetUniform lets a shader without CamY still be used.
            holo.safeGetUniform("CamY").set(y);
        }
        if (additif != null) {
            additif.safeGetUniform("CamY").set(y);
        }
    }
}
