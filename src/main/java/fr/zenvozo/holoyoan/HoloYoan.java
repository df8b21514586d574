package fr.zenvozo.holoyoan;

import fr.zenvozo.holoyoan.net.Net;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** HoloYoan : point d'entrée du mod (registres, config, canaux réseau). */
@Mod(HoloYoan.MODID)
public class HoloYoan {

    public static final String MODID = "holoyoan";
    public static final Logger LOGGER = LoggerFactory.getLogger("HoloYoan");

    public HoloYoan(IEventBus bus, ModContainer mod) {
        Registre.enregistrer(bus);
        // COMMON : MODE_F1 et EFFET_SIMPLE sont aussi lus côté client.
        mod.registerConfig(ModConfig.Type.COMMON, HoloConfig.SPEC);
        bus.addListener(Net::register);
    }
}
