package fr.zenvozo.prophunt.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.Disguises;
import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.net.C2SFreeze;
import fr.zenvozo.prophunt.net.C2SRotate;
import fr.zenvozo.prophunt.net.C2STaunt;
import fr.zenvozo.prophunt.net.Net;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Client-side glue:
 *  - the Prop Hunt key mappings (rotate, taunt),
 *  - the HUD layer, and hiding the XP bar while the HUD bar is shown,
 *  - hunter vision while frozen as a prop: left click for the next player,
 *    right click for the previous one, shift+click to act normally,
 *  - undoing forced crawling and crouching,
 *  - the prop freeze after standing still on the ground,
 *  - the taunt cooldown,
 *  - the {@code /prophunt interface} client command.
 */
public final class ClientEvents {
    /** The Prop Hunt category in the controls menu. */
    public static final String CATEGORY = "key.categories.prophunt";
    public static final KeyMapping ROTATE = new KeyMapping("key.prophunt.rotate", InputConstants.Type.KEYSYM,
            InputConstants.KEY_R, CATEGORY);
    public static final KeyMapping TAUNT = new KeyMapping("key.prophunt.taunt", InputConstants.Type.KEYSYM,
            InputConstants.KEY_G, CATEGORY);

    /** Ticks standing still on the ground before a prop freezes in place (3 s). */
    public static final int FREEZE_TICKS = 60;
    /** How far away (in blocks) another player can be watched. */
    private static final double WATCH_RANGE = 96.0;

    static int stillTicks = 0;
    static boolean frozen = false;
    static Vec3 frozenPos = null;
    /** Wall-clock time (ms) when the taunt comes off cooldown — 0 = ready. */
    static long tauntReadyAt = 0;

    /** Throttle for the view-cycling clicks. */
    private static long lastCycle = 0;
    /** The level we last saw ourselves in, to detect level transitions. */
    private static Level lastLevel = null;

    private ClientEvents() {}

    /** Drop the local freeze state; tells the server when we were frozen. */
    static void resetLocalState() {
        var mc = Minecraft.getInstance();
        // The unfreeze packet goes out only when frozen and connected. The local state is cleared
        // either way.
        if (frozen && mc.player != null && mc.getConnection() != null) {
            Net.toServer(new C2SFreeze(false, 0, 0, 0));
        }
        stillTicks = 0;
        frozen = false;
        frozenPos = null;

        // Back to our own eyes.
        cameraBackToSelf();
    }

    // ---------------------------------------------------------------------
    // Hunter vision.
    // ---------------------------------------------------------------------
    // A client-only Marker entity is placed at the watched player's eyes and
    // used as the camera entity; it is rotated with our own view.

    /** The camera entity placed at the watched player's eyes. */
    private static Entity cameraLibre = null;
    /** Who we are watching, null = nobody. */
    private static Entity cible = null;

    /** Back to our own eyes. */
    static void cameraBackToSelf() {
        var mc = Minecraft.getInstance();
        cible = null;
        // Switches only when the camera isn't already ours.
        if (mc.player != null && mc.getCameraEntity() != mc.player) {
            mc.setCameraEntity(mc.player);
        }
    }

    /** Go look from {@code qui}'s eyes instead of ourselves. */
    static void regarder(Entity qui) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // A new marker is made when there is none or when it belongs to an earlier level.
        if (cameraLibre == null || cameraLibre.level() != mc.level) {
            cameraLibre = EntityType.MARKER.create(mc.level);
        }
        if (cameraLibre == null) {
            return;
        }
        cible = qui;
        Vec3 yeux = qui.getEyePosition();
        cameraLibre.setPos(yeux.x, yeux.y, yeux.z);
        // Same previous position: no interpolation from the old spot.
        cameraLibre.xo = yeux.x; cameraLibre.yo = yeux.y; cameraLibre.zo = yeux.z;
        // Rotation is copied before the switch so the first frame already faces our view
        // direction.
        tournerCamera(1f);
        mc.setCameraEntity(cameraLibre);
    }

    /** Each tick: move the camera to the watched player's eyes, keeping the old position for interpolation. */
    private static void suivreCible() {
        if (cible == null || cameraLibre == null) {
            return;
        }
        Vec3 yeux = cible.getEyePosition();
        // The previous position is saved before the move, so the renderer interpolates between
        // ticks instead of jumping.
        cameraLibre.xo = cameraLibre.getX();
        cameraLibre.yo = cameraLibre.getY();
        cameraLibre.zo = cameraLibre.getZ();
        cameraLibre.setPos(yeux.x, yeux.y, yeux.z);
    }

    /** Copy our own view rotation (at the given partial tick) onto the camera entity. */
    static void tournerCamera(float pt) {
        var mc = Minecraft.getInstance();
        if (cameraLibre == null || mc.player == null) {
            return;
        }
        float y = mc.player.getViewYRot(pt);
        float x = mc.player.getViewXRot(pt);
        cameraLibre.setYRot(y); cameraLibre.setXRot(x);
        // Previous rotation is set to the same values because the rotation already comes from our
        // view at this partial tick.
        cameraLibre.yRotO = y;  cameraLibre.xRotO = x;
    }

    /** Seconds until the freeze, -1 when there's nothing to display (already frozen, or not standing still). */
    static float secondsBeforeFreeze() {
        if (frozen || stillTicks == 0) return -1;
        // Example: 20 still ticks give (60 - 20) / 20 = 2.0 s. At 60 it reads 0 while centering
        // runs.
        return Math.max(0, (FREEZE_TICKS - stillTicks) / 20f);
    }

    /** Who we're watching, null otherwise. */
    static Entity watched() {
        var mc = Minecraft.getInstance();
        // Counts as watching only while the marker is still the camera entity. If the camera was
        // switched elsewhere, nobody is watched.
        return cible != null && mc.getCameraEntity() == cameraLibre ? cible : null;
    }

    /**
     * Registration events arrive on the mod bus. The gameplay and render events below use the game
     * bus.
     */
    @EventBusSubscriber(modid = "prophunt", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent event) {
            event.register(ROTATE);
            event.register(TAUNT);
        }

        @SubscribeEvent
        public static void onOverlays(RegisterGuiLayersEvent event) {
            // Drawn above the hotbar. The lambda passes the screen size to the HUD.
            event.registerAbove(VanillaGuiLayers.HOTBAR, PropHunt.id("prophunt_hud"),
                    (g, deltaTracker) -> PropHud.render(g, g.guiWidth(), g.guiHeight()));
        }

        @SubscribeEvent
        public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The collider is never drawn.
            event.registerEntityRenderer(PropHunt.COLLIDER.get(), NoopRenderer::new);
        }
    }

    @EventBusSubscriber(modid = "prophunt", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {}

        @SubscribeEvent
        public static void onClientTickStart(ClientTickEvent.Pre event) {
            var mc = Minecraft.getInstance();
            var player = mc.player;
            Disguise disguise = player == null ? null : Disguises.CLIENT.get(player.getUUID());
            // Props (but not plushes) can't sprint.
            if (disguise != null && !disguise.plush()) {
                // Done in the pre-tick phase so the key is released before the tick handles input.
                // An ongoing sprint is stopped too.
                if (mc.options.keySprint.isDown()) {
                    mc.options.keySprint.setDown(false);
                }
                if (player.isSprinting()) {
                    player.setSprinting(false);
                }
            }
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            var mc = Minecraft.getInstance();
            var player = mc.player;
            Disguise disguise = player == null ? null : Disguises.CLIENT.get(player.getUUID());

            // Level changed: drop the freeze state.
            if (player != null && player.level() != lastLevel) {
                // Cleared directly rather than through resetLocalState, so no unfreeze packet is
                // sent and the camera is not reset here.
                lastLevel = player.level();
                stillTicks = 0;
                frozen = false;
                frozenPos = null;
            }

            if (disguise == null) {
                // Drain the mappings so a queued press doesn't carry over to the next form.
                while (ROTATE.consumeClick()) {}
                while (TAUNT.consumeClick()) {}
                // With leftover freeze state the full reset runs, sending the unfreeze packet if
                // frozen. Otherwise only the camera goes back, and only while someone is watched.
                if (frozen || stillTicks != 0) {
                    resetLocalState();
                } else if (watched() != null) {
                    cameraBackToSelf();
                }
                return;
            }

            while (ROTATE.consumeClick()) {
                // Plushes are not rotated.
                if (!disguise.plush()) {
                    // Shift reverses the rotation direction.
                    Net.toServer(new C2SRotate(Screen.hasShiftDown() ? -1 : 1));
                }
            }
            while (TAUNT.consumeClick()) {
                long now = System.currentTimeMillis();
                if (now >= tauntReadyAt) {
                    // The cooldown is 10 s of wall-clock time. Later presses drained in the same
                    // tick already see the new deadline and get the message.
                    tauntReadyAt = now + 10000L;
                    Net.toServer(new C2STaunt());
                } else {
                    // Rounds the remaining time up to whole seconds: 1500 ms left shows 2 s and 1
                    // ms shows 1 s, so it never reads 0 while still blocked.
                    long left = (tauntReadyAt - now + 999) / 1000;
                    player.displayClientMessage(Component.literal("Son disponible dans " + left + " s")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            }

            keepFullSpeed(player);

            // Plushes never freeze.
            if (disguise.plush()) {
                // A plush never freezes, so leftover state from an earlier prop disguise is
                // dropped.
                if (frozen || stillTicks != 0) {
                    resetLocalState();
                }
            } else {
                tickFreeze(player);
            }

            checkWatched(player);

            // Runs after checkWatched, so a target dropped this tick is no longer followed.
            suivreCible();
        }

        /** Every frame: rotate the watched view smoothly. */
        @SubscribeEvent
        public static void onRenderTick(RenderFrameEvent.Pre event) {
            if (watched() != null) {
                // Called every frame with the partial tick so the watched view turns smoothly
                // between ticks.
                tournerCamera(event.getPartialTick().getGameTimeDeltaPartialTick(true));
            }
        }

        /**
         * Undo a crawl out of water or a crouch without shift held: stand up
         * again so the player keeps full speed.
         */
        private static void keepFullSpeed(LocalPlayer player) {
            Pose pose = player.getPose();
            boolean forcedCrawl = pose == Pose.SWIMMING
                    && !player.isInWater() && !player.isSwimming();
            boolean forcedCrouch = pose == Pose.CROUCHING
                    && !player.input.shiftKeyDown;
            // Crawling out of water, or crouching without sneak held, is reset to standing every
            // tick.
            if (forcedCrawl || forcedCrouch) {
                player.setPose(Pose.STANDING);
            }
        }

        private static void tickFreeze(LocalPlayer player) {
            // Based on movement input, not on position change.
            boolean moving = player.input.forwardImpulse != 0
                    || player.input.leftImpulse != 0
                    || player.input.jumping
                    // Riding counts as moving: no freeze while mounted.
                    || player.isPassenger();

            // Frozen: stay exactly on the frozen position.
            if (frozen) {
                // Squared distance, so 1.0 means one block of drift. Any movement input or riding
                // also unfreezes, as does falling faster than 0.2 blocks per tick while off the
                // ground.
                if (moving || frozenPos == null
                        || player.position().distanceToSqr(frozenPos) > 1.0
                        // Falling off the spot.
                        || (!player.onGround() && player.getDeltaMovement().y < -0.2)) {
                    // Moved away or drifted more than 1 block: unfreeze.
                    resetLocalState();
                    return;
                }
                // 1.0e-6 squared is 0.001 block, and smaller drift is left alone.
                if (player.position().distanceToSqr(frozenPos) > 1.0e-6) {
                    player.setPos(frozenPos.x, frozenPos.y, frozenPos.z);
                }
                // Horizontal motion is removed and upward motion is clipped. Downward speed is
                // kept, so gravity still applies.
                player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0);
                return;
            }

            // Moving or leaving the ground restarts the count from zero and returns to our own
            // view.
            if (moving || !player.onGround()) {
                if (stillTicks != 0) {
                    stillTicks = 0;
                    cameraBackToSelf();
                }
                return;
            }

            // stillTicks reaches 60 after 60 still ticks. Centering and freezing start only on the
            // tick after that, and secondsBeforeFreeze reads 0 meanwhile.
            if (stillTicks < FREEZE_TICKS) {
                stillTicks++;
                return;
            }

            // Snap to the center of the block we're standing on.
            double tx = Mth.floor(player.getX()) + 0.5;
            double tz = Mth.floor(player.getZ()) + 0.5;
            double dx = tx - player.getX();
            double dz = tz - player.getZ();
            // Within 0.003 blocks of the center on both axes counts as centered.
            if (Math.abs(dx) < 0.003 && Math.abs(dz) < 0.003) {
                freezeHere(player, tx, tz);
                return;
            }

            // No room at the center: freeze where we are. Otherwise move halfway
            // there each tick, or all the way once close.
            AABB target = player.getBoundingBox().move(dx, 0, dz).deflate(1.0e-7);
            // If the centered box would collide, freeze at the current x/z instead of sliding.
            if (!player.level().noCollision(player, target)) {
                freezeHere(player, player.getX(), player.getZ());
                return;
            }
            // Example from x = 3.2: the target is 3.5, then 3.35, 3.425 and 3.4625. At dx = 0.0375
            // the full step lands on 3.5, and the next tick freezes. Flooring keeps negative sides
            // right: x = -3.2 centers on -3.5.
            double k = Math.abs(dx) < 0.05 && Math.abs(dz) < 0.05 ? 1.0 : 0.5;
            player.setPos(player.getX() + dx * k, player.getY(), player.getZ() + dz * k);
            player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
        }

        /** Freeze at {@code x/z} locally and tell the server. */
        private static void freezeHere(LocalPlayer player, double x, double z) {
            player.setPos(x, player.getY(), z);
            player.setDeltaMovement(0, 0, 0);
            frozen = true;
            // Read back after setPos, so it also carries the current y.
            frozenPos = player.position();
            Net.toServer(new C2SFreeze(true, x, player.getY(), z));
        }

        /**
         * Back to our own eyes when we're no longer frozen, or the watched
         * player was removed, died, changed level or went out of range.
         */
        private static void checkWatched(LocalPlayer player) {
            Entity cam = watched();
            if (cam == null) {
                return;
            }
            // Watching ends once we unfreeze, or when the target is removed, dead, in another
            // level or beyond 96 blocks.
            if (!frozen || cam.isRemoved() || !cam.isAlive()
                    || cam.level() != player.level()
                    || cam.distanceToSqr(player) > WATCH_RANGE * WATCH_RANGE) {
                cameraBackToSelf();
            }
        }

        /**
         * While frozen as a prop, attack/use clicks cycle the watched player
         * instead. Shift + click acts normally.
         */
        @SubscribeEvent
        public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
            var mc = Minecraft.getInstance();
            if (mc.player == null || !frozen || !Disguises.CLIENT.containsKey(mc.player.getUUID())) {
                return;
            }
            // With shift held, or for any other interaction, the event is left untouched and acts
            // normally.
            if (mc.player.isShiftKeyDown() || !(event.isAttack() || event.isUseItem())) {
                return;
            }
            // Cancelled before the throttle, so a throttled click still neither attacks nor uses.
            event.setCanceled(true);
            event.setSwingHand(false);

            // At most one view change per 250 ms.
            long now = System.currentTimeMillis();
            // lastCycle moves only when a cycle happens, so held clicks change the view at most
            // four times a second.
            if (now - lastCycle < 250) {
                return;
            }
            lastCycle = now;
            // Attack steps forward through the list and use steps backward.
            cycleView(mc, event.isAttack() ? 1 : -1);
        }

        /**
         * Step through ourselves and the nearby players in one direction or the
         * other. Others are sorted by name so the order stays stable.
         */
        private static void cycleView(Minecraft mc, int dir) {
            var self = mc.player;
            var views = new ArrayList<Entity>();
            var others = new ArrayList<AbstractClientPlayer>();
            for (var p : mc.level.players()) {
                // Dead players and spectators are never offered.
                if (p == self || !p.isAlive() || p.isSpectator()) {
                    continue;
                }
                // Compared squared: 96 × 96 = 9216.
                if (p.distanceToSqr(self) <= WATCH_RANGE * WATCH_RANGE) {
                    others.add(p);
                }
            }
            if (others.isEmpty()) {
                self.displayClientMessage(Component.literal("Personne à regarder autour de toi")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
            others.sort(Comparator.comparing(p -> p.getGameProfile().getName(),
                    String.CASE_INSENSITIVE_ORDER));
            // We always sit at index 0, so cycling passes through our own view.
            views.add(self);
            views.addAll(others);

            Entity actuel = watched();
            // indexOf gives -1 when the watched entity is no longer in the list. max(0) then
            // counts from ourselves.
            int current = actuel == null ? 0 : Math.max(0, views.indexOf(actuel));
            // floorMod wraps both ways: with 3 views, going back from index 0 lands on 2.
            int next = Math.floorMod(current + dir, views.size());
            if (views.get(next) == self) {
                cameraBackToSelf();
            } else {
                regarder(views.get(next));
            }
        }

        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            var mcv = Minecraft.getInstance();
            // The watched player isn't drawn in first person.
            if (event.getEntity() == watched()
                    && mcv.options.getCameraType() == CameraType.FIRST_PERSON) {
                event.setCanceled(true);
                return;
            }
            // Disguised players are drawn as their prop.
            Disguise disguise = Disguises.CLIENT.get(event.getEntity().getUUID());
            if (disguise == null) {
                return;
            }
            // The vanilla player model is replaced by the prop.
            event.setCanceled(true);
            PropRenderer.render(disguise, event.getEntity(), event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), event.getPartialTick());
        }

        /** No hand rendered while we're disguised. */
        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            var mc = Minecraft.getInstance();
            if (mc.player != null && Disguises.CLIENT.containsKey(mc.player.getUUID())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onHighlight(RenderHighlightEvent.Block event) {
            if (WandTarget.render(event.getTarget(), event.getCamera(), event.getPoseStack(),
                    event.getMultiBufferSource())) {
                event.setCanceled(true);
            }
        }

        /** The XP bar and level are hidden while the HUD bar is active. */
        @SubscribeEvent
        public static void onOverlay(RenderGuiLayerEvent.Pre event) {
            boolean xp = event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR)
                    || event.getName().equals(VanillaGuiLayers.EXPERIENCE_LEVEL);
            if (xp && PropHud.barActive()) {
                event.setCanceled(true);
            }
        }

        /** {@code /prophunt interface}: toggles the HUD on the client. */
        @SubscribeEvent
        public static void onClientCommands(RegisterClientCommandsEvent event) {
            event.getDispatcher().register((LiteralArgumentBuilder)
                    Commands.<CommandSourceStack>literal("prophunt")
                            .then(Commands.literal("interface").executes(ctx -> {
                                PropHud.hidden = !PropHud.hidden;
                                var mc = Minecraft.getInstance();
                                if (mc.player != null) {
                                    mc.player.displayClientMessage(Component.literal(PropHud.hidden
                                            ? "Interface Prop Hunt cachée (retape la commande pour la remettre)"
                                            : "Interface Prop Hunt affichée")
                                            .withStyle(ChatFormatting.GRAY), false);
                                }
                                // Returns 1 as the command's success count.
                                return 1;
                            })));
        }

        /** Clear the client-side disguise and freeze state on logout. */
        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            Disguises.CLIENT.clear();
            PropRenderer.clear();
            stillTicks = 0;
            frozen = false;
            frozenPos = null;
            // Back to 0, so the taunt is ready at the start of the next session.
            tauntReadyAt = 0;
            lastLevel = null;
        }
    }
}
