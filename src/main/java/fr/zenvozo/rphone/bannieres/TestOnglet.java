package fr.zenvozo.rphone.bannieres;

import fr.zenvozo.rphone.ModItems;
import fr.zenvozo.rphone.RPhone;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Vérification en partie, à la main : quand la propriété système
 * {@code rphone.test.onglet} est posée au lancement, ce test ouvre
 * l’inventaire créatif SUR NOTRE onglet, le fait défiler, puis referme l’écran.
 *
 * Sert à vérifier que l’onglet s’ouvre sans erreur une fois chargé. Aucun effet
 * tant que la propriété n’est pas posée.
 */
@EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
public final class TestOnglet {

    /**
     * Read once when the class loads. Boolean.getBoolean is true only for the value "true", case
     * ignored.
     */
    private static final boolean ACTIF = Boolean.getBoolean("rphone.test.onglet");

    /**
     * Starts at -1, so the first tick in a world counts as 0. Ticks before joining a world are not
     * counted.
     */
    private static int ticks = -1;

    private TestOnglet() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (!ACTIF) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return; // on attend d’avoir rejoint le monde
        }
        ticks++;
        try {
            // Waits 100 ticks in the world before opening the screen.
            if (ticks == 100) {
                // 1) on ouvre l’inventaire créatif sur NOTRE onglet
                CreativeModeInventoryScreen ecran =
                        new CreativeModeInventoryScreen(
                                mc.player, mc.player.connection.enabledFeatures(),
                                mc.options.operatorItemsTab().get());
                mc.setScreen(ecran);
                // selectTab est privé : on y accède par réflexion pour faire
                // exactement ce que ferait le clic sur l’onglet
                Method choisir = CreativeModeInventoryScreen.class
                        .getDeclaredMethod("selectTab", CreativeModeTab.class);
                choisir.setAccessible(true);
                choisir.invoke(ecran, ModItems.TAB.get());
                RPhone.LOGGER.info("[RPhone] Test onglet : ouvert");
            }

            // 2) on défile par pas de 0.2 jusqu’en bas de l’onglet
            if (ticks > 100 && ticks <= 400 && (ticks - 100) % 60 == 0) {
                if (mc.screen instanceof CreativeModeInventoryScreen ecran) {
                    // Integer division first, then scaling: the steps give 0.2, 0.4, 0.6, 0.8 and
                    // 1.0. Math.min caps the position at 1.
                    float p = ((ticks - 100) / 60) * 0.2f;
                    ((CreativeModeInventoryScreen.ItemPickerMenu)
                            (Object) ecran.getMenu()).scrollTo(Math.min(1.0f, p));
                    RPhone.LOGGER.info("[RPhone] Test onglet : defilement {}", p);
                }
            }

            // 3) on referme l’écran
            if (ticks == 460 && mc.screen instanceof CreativeModeInventoryScreen) {
                mc.setScreen(null);
            }
        } catch (Throwable t) {
            // si selectTab a changé, on le signale sans tout casser
            RPhone.LOGGER.warn("[RPhone] Test onglet impossible : {}", t.toString());
        }
    }
}
