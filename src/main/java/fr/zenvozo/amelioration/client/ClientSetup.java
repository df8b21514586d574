/*
 * Registers client-only factories during loading. Two menu types get their screens, the machine
 * block entity gets its renderer, and the star particle gets a provider built from its sprite set.
 */
package fr.zenvozo.amelioration.client;

import fr.zenvozo.amelioration.ModBlockEntities;
import fr.zenvozo.amelioration.ModMenus;
import fr.zenvozo.amelioration.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Écrans, rendus et particules du client (présents uniquement sur le client physique). */
@EventBusSubscriber(modid = "amelioration", value = Dist.CLIENT)
public final class ClientSetup {
  private ClientSetup() {}

  @SubscribeEvent
  public static void ecrans(RegisterMenuScreensEvent e) {
    e.register(ModMenus.MACHINE.get(), (menu, inventaire, titre) -> new MachineScreen(menu, inventaire, titre));
    e.register(ModMenus.REGLAGES.get(), (menu, inventaire, titre) -> new ReglagesScreen(menu, inventaire, titre));
  }

  @SubscribeEvent
  public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
    e.registerBlockEntityRenderer(ModBlockEntities.MACHINE.get(), MachineRenderer::new);
  }

  @SubscribeEvent
  public static void particules(RegisterParticleProvidersEvent e) {
    // registerSpriteSet passes the particle's loaded sprite set to the Fabrique constructor, so
    // every particle created picks its texture from it.
    e.registerSpriteSet(ModParticles.ETOILE.get(), EtoileParticle.Fabrique::new);
  }
}
