package fr.zenvozo.rphone;

import com.mojang.logging.LogUtils;

import fr.zenvozo.rphone.raoull.Raoull;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/** Point d'entrée du mod. Forge l'appelle au lancement grâce à ce "magic word" `@Mod`. */
@Mod(RPhone.MODID)
public class RPhone {
    /** Ton identifiant (doit être PAREIL que dans mods.toml). Tout commence par ça. */
    public static final String MODID = "rphone";

    /** Une feuille pour écrire des messages texte dans le fichier latest.log. */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This runs once when Forge loads the mod. Every register must be attached here, before the
     * registry events fire.
     */
    public RPhone(IEventBus modBus, ModContainer container) {
        // On branche nos registres sur ce bus. Forge les remplira plus tard,
        // au bon moment.
        ModBlocks.BLOCKS.register(modBus);
        // The attach order does not set the registration order; Forge fires registries in its own
        // order, with blocks before items.
        ModItems.ITEMS.register(modBus);
        ModItems.TABS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        // This is called after every register is attached and before the listeners are added.
        Raoull.init();

        // On écoute :
        // - la déclaration des attributs des mobs,
        modBus.addListener(ModEntities::onAttributes);
        modBus.addListener(Raoull::onAttributes);
        // - et l'ajout dans l'onglet créatif.
        modBus.addListener(ModItems::addToTabs);

        // On déclare la config du mod.
        container.registerConfig(ModConfig.Type.COMMON, RpConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, RpClientConfig.SPEC);
    }
}
