/*
 * Registers client rendering on the mod event bus. It adds one renderer per mod entity type and
 * the model layer definitions that are later baked by location, as ClientEtats does for the
 * balloon. It also adds a block colour handler that tints the veil block from its colour property.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.PortailsChoix;
import fr.zenvozo.portailschoix.block.VoileBlock;

import net.minecraft.world.item.DyeColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "portailschoix", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(PortailsChoix.VACHE_VOLANTE.get(), VacheVolanteRenderer::new);
        e.registerEntityRenderer(PortailsChoix.POULET_GEANT.get(), PouletGeantRenderer::new);
        e.registerEntityRenderer(PortailsChoix.NUAGE.get(), NuageRenderer::new);
        e.registerEntityRenderer(PortailsChoix.TAPIS.get(), TapisRenderer::new);
        e.registerEntityRenderer(PortailsChoix.METEORITE.get(), MeteoriteRenderer::new);
        e.registerEntityRenderer(PortailsChoix.CLONE.get(), CloneRenderer::new);
    }

    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // Calling bakeLayer on any of these locations, for example COUCHE_BALLON in
        // ClientEtats.ballon(), depends on this registration.
        e.registerLayerDefinition(AilesLayer.COUCHE, AilesLayer::creer);
        e.registerLayerDefinition(NuageModel.COUCHE, NuageModel::creer);
        e.registerLayerDefinition(TapisModel.COUCHE, TapisModel::creer);
        e.registerLayerDefinition(ClientEtats.COUCHE_BALLON, ClientEtats::creerBallon);
    }

    /** Teinte opaque de la voile : couleur de teinture pour 0–15, blanc pur (aucune teinte) au-delà. */
    @SubscribeEvent
    public static void couleurs(RegisterColorHandlersEvent.Block e) {
        // The tint index is ignored, so every tinted face of the block gets the same colour.
        e.register((state, level, pos, tint) -> {
            int c = state.getValue(VoileBlock.COULEUR);
            // Alpha is forced to 0xFF. A value c from 0 to 15 gives DyeColor.byId(c)'s text
            // colour, and 16 or above gives 0xFFFFFFFF (opaque white).
            return 0xFF000000 | (c >= 16 ? 0xFFFFFF : DyeColor.byId(c).getTextColor());
        }, PortailsChoix.VOILE.get());
    }
}
