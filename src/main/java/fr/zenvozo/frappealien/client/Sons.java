/*
 * Plays the strike's soundtrack at fixed ticks. FrappeClient.tick calls tick once for every whole
 * tick passed since its last call, so a cue is not lost when several ticks elapse between calls.
 * The ui sounds ignore position, while the place sounds are set at the target.
 */
package fr.zenvozo.frappealien.client;

import fr.zenvozo.frappealien.ModSons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Bande-son de la frappe : ambiance jouée en UI, effets placés à la cible.
 */
public final class Sons {

    private Sons() {
    }

    public static void reinitialiser() {
    }

    /**
     * forUI takes pitch before volume, hence the swapped argument order.
     */
    private static void ui(SoundEvent s, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(s, pitch, volume));
    }

    private static void place(Vec3 p, SoundEvent s, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // Without a world, e.g. before joining, there is nowhere to place the sound.
        if (mc.level == null) {
            return;
        }
        mc.level.playLocalSound(p.x, p.y, p.z, s, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Joue les sons prévus au tick {@code k} de la frappe. */
    public static void tick(FrappeClient f, int k) {
        Vec3 c = f.cible;
        switch (k) {
            case 8 -> place(c, ModSons.VERROU.get(), 6f, 1.0f);
            case 20 -> ui(ModSons.MONTEE.get(), 1.0f, 1.0f);
            case 56 -> ui(ModSons.ARRIVEE.get(), 1.0f, 1.0f);
            case 68 -> ui(ModSons.ESPACE.get(), 0.7f, 1.0f);

            case 104 -> ui(ModSons.PORTE.get(), 1.0f, 1.0f);
            // Pitch varies with k mod 7: 152 gives 1.05, 162 gives 0.97, 172 gives 1.03 and 182
            // gives 0.95.
            case 152, 162, 172, 182 -> ui(ModSons.PAS.get(), 0.6f, 0.95f + (k % 7) * 0.02f);
            // These offset steps alternate with the others at a fixed pitch, during the aliens'
            // walk.
            case 157, 167, 177, 187 -> ui(ModSons.PAS.get(), 0.5f, 1.05f);

            case 196 -> ui(ModSons.CHARGE.get(), 1.0f, 1.0f);
            case 228 -> ui(ModSons.ESPACE.get(), 0.5f, 1.0f);
            case 246 -> {
                ui(ModSons.FEU.get(), 1.0f, 1.0f);
                place(c, ModSons.FEU.get(), 4f, 0.7f);
            }
            case 264 -> ui(ModSons.FAISCEAU.get(), 0.45f, 0.8f);
            case 306 -> ui(ModSons.DESCENTE.get(), 1.0f, 1.0f);
            case 326 -> {
                // Tick 326 is where the HUD countdown reaches zero.
                place(c, ModSons.IMPACT.get(), 16f, 1.0f);
                place(c, ModSons.EXPLOSION.get(), 16f, 1.0f);
            }
            case 329 -> place(c, ModSons.FAISCEAU.get(), 12f, 1.0f);
            case 422 -> place(c, ModSons.FIN.get(), 10f, 1.0f);
            case 456 -> place(c, ModSons.BRAISES.get(), 5f, 1.0f);
            default -> {
            }
        }
    }

}
