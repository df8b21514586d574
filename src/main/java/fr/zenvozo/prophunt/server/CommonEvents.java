/*
 * Applies disguises to gameplay on both sides. It reshapes disguised players' hitboxes, silences
 * their step and fall sounds, and turns wand use on a non-player entity into disguising. It also
 * keeps server-side invisibility and every client's view of disguises in step. Lookups read the
 * Disguises SERVER and CLIENT tables, while changes go through DisguiseService. Login replays each
 * current disguise to the new player, logout, death and server stop clear state, and a dimension
 * change re-broadcasts the disguise.
 */
package fr.zenvozo.prophunt.server;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.Disguises;
import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.net.Net;
import fr.zenvozo.prophunt.net.S2CDisguise;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "prophunt")
public final class CommonEvents {

    private CommonEvents() {
    }

    /**
     * LOWEST priority makes this run after other size handlers, so the disguise dimensions have
     * the final say.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Disguise d = Disguises.get(player);
        // Players without a disguise keep whatever size the event already carries.
        if (d == null) {
            return;
        }
        event.setNewSize(d.dimensions());
    }

    @SubscribeEvent
    public static void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (isDisguisedStep(event.getLevel(), event.getSound(), event.getSource(), event.getPosition())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getEntity() instanceof Player p)) {
            return;
        }
        // A sound played at the entity only needs the disguise check on that player; no position
        // match is involved.
        if (Disguises.get(p) != null && isStepSound(event.getSound(), event.getSource())) {
            event.setCanceled(true);
        }
    }

    private static boolean isStepSound(Holder<SoundEvent> sound, SoundSource source) {
        if (sound == null || source != SoundSource.PLAYERS) {
            return false;
        }
        // Sounds are classified by the suffix of their resource path, so a path such as
        // block.stone.step matches while block.stone.break does not.
        String path = sound.value().getLocation().getPath();
        return path.endsWith(".step") || path.endsWith(".fall");
    }

    /** True if a step/fall sound is played right at the position of a disguised player. */
    private static boolean isDisguisedStep(Level level, Holder<SoundEvent> sound, SoundSource source, Vec3 pos) {
        if (level == null || pos == null || !isStepSound(sound, source)) {
            return false;
        }
        // Picks the client table when running on the client, since each side keeps its own
        // disguise map.
        Map<UUID, Disguise> table = level.isClientSide ? Disguises.CLIENT : Disguises.SERVER;
        if (table.isEmpty()) {
            return false;
        }
        for (Player p : level.players()) {
            // 0.04 is a squared distance, meaning within 0.2 blocks of the player's position; for
            // example, a sound 0.1 blocks away gives 0.01 and is cancelled.
            if (table.containsKey(p.getUUID()) && p.position().distanceToSqr(pos) < 0.04) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Cancelling with SUCCESS stops the target entity's own interaction from also running.
        if (handleEntity(event, event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (handleEntity(event, event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Wand on a non-player entity -> disguise as that entity (sneaking while disguised undisguises).
     */
    private static boolean handleEntity(PlayerInteractEvent event, Entity target) {
        // Wand use on a non-player returns true on both sides, so the client cancels too, but only
        // the ServerPlayer branch changes disguise state.
        if (!event.getItemStack().is(PropHunt.WAND.get()) || target instanceof Player) {
            return false;
        }
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.isShiftKeyDown() && DisguiseService.isDisguised(sp)) {
                DisguiseService.undisguise(sp, false);
            } else {
                DisguiseService.disguiseAsEntity(sp, target);
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer joined) {
            // Each stored disguise goes to the newcomer as its own packet; with an empty table
            // nothing is sent.
            for (Map.Entry<UUID, Disguise> e : Disguises.SERVER.entrySet()) {
                Net.toPlayer(joined, new S2CDisguise(e.getKey(), e.getValue()));
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            DisguiseService.undisguise(sp, true);
            DisguiseService.forget(sp.getUUID());
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            DisguiseService.undisguise(sp, true);
        }
    }

    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        // A disguised player joins a level: reapply the disguise dimensions.
        if (event.getEntity() instanceof Player p && Disguises.get(p) != null) {
            // refreshDimensions fires EntityEvent.Size again, which onSize answers with the
            // disguise's dimensions.
            p.refreshDimensions();
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && DisguiseService.isDisguised(sp)) {
            // Remove the uuid-keyed collider + re-broadcast so clients re-apply the disguise.
            DisguiseService.removeCollider(sp.getUUID());
            sp.refreshDimensions();
            Net.toAll(new S2CDisguise(sp.getUUID(), Disguises.SERVER.get(sp.getUUID())));
        }
    }

    /** Keep disguised players invisible on the server. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // Invisibility is enforced only from the server table, so client ticks are skipped.
        if (p.level().isClientSide) {
            return;
        }
        // This is rechecked every tick, so invisibility that gets cleared while the player is
        // disguised is restored on the next tick; setInvisible runs only when the flag is not
        // already set.
        if (Disguises.SERVER.containsKey(p.getUUID()) && !p.isInvisible()) {
            p.setInvisible(true);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DisguiseService.clearAll();
    }
}
