/*
 * Declares the mod's sixteen sound events in one deferred register, which the FrappeAlien
 * constructor attaches to the mod bus. Each field goes through son(), which gives its event the id
 * frappealien:<name>. So "tir" becomes frappealien:tir, and that is the id the resource pack's
 * sound definitions must use.
 */
package fr.zenvozo.frappealien;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSons {

    /**
     * Must stay declared above the holders, because static fields initialise in source order and
     * son() reads SONS. Moving it below would make every holder fail on a null register.
     */
    public static final DeferredRegister<SoundEvent> SONS =
        DeferredRegister.create(Registries.SOUND_EVENT, FrappeAlien.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> TIR = son("tir");

    public static final DeferredHolder<SoundEvent, SoundEvent> VERROU = son("verrou");

    public static final DeferredHolder<SoundEvent, SoundEvent> MONTEE = son("montee");

    public static final DeferredHolder<SoundEvent, SoundEvent> ARRIVEE = son("arrivee");

    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLOSION = son("explosion");

    public static final DeferredHolder<SoundEvent, SoundEvent> ESPACE = son("espace");

    public static final DeferredHolder<SoundEvent, SoundEvent> PORTE = son("porte");

    public static final DeferredHolder<SoundEvent, SoundEvent> PAS = son("pas");

    public static final DeferredHolder<SoundEvent, SoundEvent> CHARGE = son("charge");

    public static final DeferredHolder<SoundEvent, SoundEvent> FEU = son("feu");

    public static final DeferredHolder<SoundEvent, SoundEvent> DESCENTE = son("descente");

    public static final DeferredHolder<SoundEvent, SoundEvent> EVAC = son("evac");

    public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT = son("impact");

    public static final DeferredHolder<SoundEvent, SoundEvent> FAISCEAU = son("faisceau");

    public static final DeferredHolder<SoundEvent, SoundEvent> FIN = son("fin");

    public static final DeferredHolder<SoundEvent, SoundEvent> BRAISES = son("braises");

    private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
        // A variable-range event lets the audible distance grow with the volume the sound is
        // played at, instead of using a fixed range.
        return SONS.register(nom, () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(FrappeAlien.MODID, nom)));
    }

    private ModSons() {}
}
