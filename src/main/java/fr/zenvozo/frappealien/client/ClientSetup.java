/*
 * Mod-bus client setup. It registers the skip key that ClientEvenements.tick polls and a reload
 * listener that has MoteurFx reload on each resource reload. It also gives the pistol a custom
 * item renderer.
 */
package fr.zenvozo.frappealien.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zenvozo.frappealien.FrappeAlien;
import fr.zenvozo.frappealien.ModItems;
import fr.zenvozo.frappealien.client.fx.MoteurFx;
import fr.zenvozo.frappealien.client.item.RenduPistolet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = FrappeAlien.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {

    /**
     * Bound to P by default in the mod's own key category; players can rebind it in the controls
     * menu.
     */
    public static final KeyMapping PASSER = new KeyMapping(
        "key.frappealien.passer", InputConstants.Type.KEYSYM, InputConstants.KEY_P, "key.categories.frappealien");

    private ClientSetup() {}

    @SubscribeEvent
    public static void touches(RegisterKeyMappingsEvent e) {
        e.register(PASSER);
    }

    @SubscribeEvent
    public static void rechargement(RegisterClientReloadListenersEvent e) {
        // Called on the initial resource load and on every later reload.
        e.registerReloadListener((ResourceManagerReloadListener) rm -> MoteurFx.get().recharger());
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent e) {
        // PISTOLET.get() is read when this event fires, so the item must already be registered.
        // The pistol then uses RenduPistolet's shared renderer as its custom renderer.
        e.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return RenduPistolet.get();
            }
        }, ModItems.PISTOLET.get());
    }
}
