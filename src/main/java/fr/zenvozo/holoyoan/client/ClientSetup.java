package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zenvozo.holoyoan.Registre;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Côté client : la touche d'appel et les rendus du projecteur et de l'holo d'appel. */
@EventBusSubscriber(modid = "holoyoan", value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {
    }

    /** Appelle son holo (H par défaut). */
    public static final KeyMapping APPELER = new KeyMapping("key.holoyoan.appeler",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.holoyoan");

    @SubscribeEvent
    public static void touches(RegisterKeyMappingsEvent event) {
        event.register(APPELER);
    }

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Registre.HOLO_APPEL.get(), HoloAppelRenderer::new);
        event.registerBlockEntityRenderer(Registre.BE_PROJECTEUR.get(), ProjecteurRenderer::new);
    }

    @SubscribeEvent
    public static void rechargement(RegisterClientReloadListenersEvent event) {
        // Nouvelles ressources : le modèle et le skin cyan de l'holo sont refaits au prochain dessin.
        event.registerReloadListener((ResourceManagerReloadListener) gestionnaire -> RenduHolo.oublierModele());
    }
}
