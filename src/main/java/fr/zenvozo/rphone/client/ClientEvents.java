package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zenvozo.rphone.ModEntities;
import fr.zenvozo.rphone.ModParticles;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SCallAction;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.C2SSetSkin;
import fr.zenvozo.rphone.net.C2STaxi;
import fr.zenvozo.rphone.net.Net;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side event handling for the phone.
 *
 * <p>Default keys: <b>M</b> toggles the phone, <b>5</b> answers / hangs up.
 */
public class ClientEvents {

    public static final KeyMapping PHONE_KEY = new KeyMapping("key.rphone.open",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.rphone");

    public static final KeyMapping CALL_KEY = new KeyMapping("key.rphone.call",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_5, "key.categories.rphone");

    /** Display label of the call key, shown as "5" when it reads "(". */
    public static String callKeyLabel() {
        String label = CALL_KEY.getTranslatedKeyMessage().getString();
        // Any other label is shown upper-cased.
        return label.equals("(") ? "5" : label.toUpperCase();
    }

    public static final KeyMapping CAPTION_KEY = new KeyMapping("key.rphone.caption",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_T, "key.categories.rphone");

    public static final KeyMapping SELFIE_KEY = new KeyMapping("key.rphone.selfie",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.rphone");

    // Held, not toggled: the key's down state is sent only when it changes.
    public static final KeyMapping CACA_KEY = new KeyMapping("key.rphone.caca",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_APOSTROPHE, "key.categories.rphone");
    /**
     * The held state last sent to the server. It starts false, so the first press always sends.
     */
    private static boolean cacaEnvoye = false;

    // Hold to pee.
    public static final KeyMapping PEE_KEY = new KeyMapping("key.rphone.pee",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_BACKSLASH, "key.categories.rphone");

    private static int ringTimer = 0;
    private static int slotBeforeTick = -1; // hotbar slot captured at tick start
    private static boolean restoreSlotPending = false; // re-sync next client tick
    private static boolean essentialPatched = false;

    @EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
    public static class ModBus {
        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent event) {
            event.register(PHONE_KEY);
            event.register(CALL_KEY);
            event.register(SELFIE_KEY);
            event.register(CAPTION_KEY);
            event.register(PEE_KEY);
            event.register(CACA_KEY);
        }

        @SubscribeEvent
        public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.PLUSH_TALCADO.get(), PlushEntityRenderer::new);
            event.registerEntityRenderer(ModEntities.PLUSH_AWARIZ.get(), PlushEntityRenderer::new);
            event.registerEntityRenderer(ModEntities.STICKER.get(), StickerRenderer::new);
        }

        @SubscribeEvent
        public static void onModels(net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional event) {
            PlushModels.registerModels(event);
        }

        @SubscribeEvent
        public static void onParticles(net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ModParticles.PEE.get(), PeeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.PUDDLE.get(), PuddleParticle.Provider::new);
        }

        @SubscribeEvent
        public static void onClientSetup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
            // Item property read by the phone model (1 = landscape) to pick
            // between the two item models.
            event.enqueueWork(() -> net.minecraft.client.renderer.item.ItemProperties.register(
                    fr.zenvozo.rphone.ModItems.PHONE.get(),
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "paysage"),
                    (stack, level, entity, seed) ->
                            PhoneItemExtensions.flag(stack, "rphone_paysage") ? 1.0F : 0.0F));
        }

        @SubscribeEvent
        public static void onOverlays(RegisterGuiLayersEvent event) {
            event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("rphone", "overlay"),
                new PhoneOverlay()
            );
        }
    }

    @EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
    public static class GameBus {

        /** Wheel = zoom while in camera. */
        @SubscribeEvent
        public static void onScroll(net.neoforged.neoforge.client.event.InputEvent.MouseScrollingEvent event) {
            if (!ClientPhone.cameraMode) return;
            // Wheel up = zoom in, down = out, by a small multiplicative step.
            float step = event.getScrollDeltaY() > 0 ? 0.87f : 1.1494253f;
            ClientPhone.cameraZoom = Math.max(0.1f, Math.min(1f, ClientPhone.cameraZoom * step));
            event.setCanceled(true);
        }

        /**
         * The actual zoom: scale the FOV by the zoom factor.
         */
        @SubscribeEvent
        public static void onFov(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov event) {
            // At 1.0 the FOV is left untouched. The 0.999 margin absorbs float drift from 0.87 *
            // 1.1494253 not being exactly 1.
            if (ClientPhone.cameraMode && ClientPhone.cameraZoom < 0.999f)
                event.setFOV(event.getFOV() * ClientPhone.cameraZoom);
        }

        /** Playing a morph: don't draw the real player, draw the plush in its
         *  place. */
        @SubscribeEvent
        public static void onRenderPlayer(net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre event) {
            var p = event.getEntity();
            String variant = ClientPhone.morphOf(p.getUUID());
            if (variant.isEmpty()) return;
            // Cancelling skips the vanilla player model completely. An empty variant means no
            // morph, and vanilla draws as usual.
            event.setCanceled(true);

            float pt = event.getPartialTick();
            // Values are interpolated with the partial tick so the plush moves smoothly between
            // game ticks.
            float bodyYaw = net.minecraft.util.Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
            float headYaw = net.minecraft.util.Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
            float pitch = net.minecraft.util.Mth.lerp(pt, p.xRotO, p.getXRot());
            // Walk speed is capped at 1 for the plush animation.
            float speed = Math.min(1.0f, p.walkAnimation.speed(pt));
            float pos = p.walkAnimation.position(pt);

            PlushModels.render(variant, event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), bodyYaw, headYaw, pitch, pos, speed, 1.0f);
        }

        /** Relâche le sneak ET purge les clics en attente. */
        private static void releaseSneak(Minecraft mc) {
            if (mc.options == null) return;
            mc.options.keyShift.setDown(false);
            while (mc.options.keyShift.consumeClick()) {}
        }

        /** Hotbar slot read at the start of the tick. */
        @SubscribeEvent
        public static void onClientTickPre(net.neoforged.neoforge.client.event.ClientTickEvent.Pre event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Pre runs before vanilla handles its key bindings for the tick, so this is the slot
            // before a hotbar key such as 5 could change it. Post then puts it back when
            // restoreSlotPending is set.
            slotBeforeTick = mc.player.getInventory().selected;
        }

        @SubscribeEvent
        public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;

            // Everything in this block runs once every 20 ticks. The 60 and 40 checks inside still
            // fire because both are multiples of 20.
            if (mc.player.tickCount % 20 == 0) {
                // The player changed skin by hand: release the phone-applied
                // skin (at most once every 6 s).
                String tex = String.valueOf(mc.player.getSkin().texture());
                long now = System.currentTimeMillis();
                // lastSkinTexture is null on the first check, so the first skin seen only becomes
                // the baseline. The 6000 ms limit lets this release at most once every 6 s.
                if (ClientPhone.lastSkinTexture != null && !tex.equals(ClientPhone.lastSkinTexture)
                        && ClientPhone.telSkinActive && now - ClientPhone.lastSkinChangeMs > 6000) {
                    ClientPhone.telSkinActive = false;
                    ClientPhone.lastSkinChangeMs = now;
                    Net.toServer(C2SSetSkin.release());
                }
                ClientPhone.lastSkinTexture = tex;

                // Publish our own skin head; sent only when it changes.
                if (mc.player.tickCount % 60 == 0) SkinHeadReader.sendIfChanged(mc);

                ClientHack.tick(mc);

                // Camera: send our camera pose to the server every 2 seconds.
                if (ClientPhone.cameraMode && mc.player.tickCount % 40 == 0)
                    ClientPhone.syncCameraPose();
            }

            // Ease the taxi apparition / disparition.
            float fadeTarget = ClientPhone.taxiFadingIn ? 1f : 0f;
            // Each tick closes 12% of the remaining gap. From 0 it goes 0.12, 0.2256, and so on,
            // and snaps to the target after 37 ticks, when the gap drops below 0.01.
            ClientPhone.taxiFade += (fadeTarget - ClientPhone.taxiFade) * 0.12f;
            if (Math.abs(fadeTarget - ClientPhone.taxiFade) < 0.01f) ClientPhone.taxiFade = fadeTarget;

            // Crack the phone as soon as the player dies.
            boolean deadOrKo = mc.player.isDeadOrDying();
            // Cracks only on the tick the player goes from alive to dead, not on every tick spent
            // dead.
            if (deadOrKo && !wasDead && RpConfig.CRACK_ON_FALL.get()) ClientPhone.cracked = true;
            wasDead = deadOrKo;

            // A fall of 30 blocks or more cracks the phone on landing.
            if (mc.player.onGround() && lastFall >= 30f) {
                if (RpConfig.CRACK_ON_FALL.get()) ClientPhone.cracked = true;
                lastFall = 0f;
            }
            if (!mc.player.onGround() && mc.player.fallDistance > lastFall) lastFall = mc.player.fallDistance;
            if (mc.player.onGround() && lastFall < 30f) lastFall = 0f;

            // One-time integrations once the loading overlay is gone.
            if (!essentialPatched && mc.getOverlay() == null) {
                // The flag is set before the calls, so this block runs once per session even if
                // one of them throws.
                essentialPatched = true;
                EssentialPatch.apply();
                DefaultOptions.applyOnceAtStartup();
                // Prepare the world templates folder and free the phone key.
                WorldTemplates.ensureFolder();
                freePhoneKey(mc);
            }

            // Don't drive gameplay / phone shortcuts while a loading overlay is up.
            if (mc.getOverlay() != null) return;

            // Hold the pee key to pee whenever no screen is open.
            if (PEE_KEY.isDown() && mc.screen == null)
                Net.toServer(new C2SPhoneAction(10));

            // Track the held state, only ping the server on a change.
            boolean caca = CACA_KEY.isDown() && mc.screen == null;
            // The server receives 17 once on press and 18 once on release. Opening a screen while
            // the key is held counts as a release.
            if (caca != cacaEnvoye) {
                cacaEnvoye = caca;
                Net.toServer(new C2SPhoneAction(caca ? 17 : 18));
            }

            // Scan chunks for the map.
            MapScanner.tick(mc);
            ChunkColorCache.saveIfDirty();

            // Drop queued presses of the phone and call keys; they are handled
            // in onRawKey.
            while (PHONE_KEY.consumeClick()) {}
            // Both keys act in onRawKey; draining their queued clicks here keeps presses from
            // piling up in the vanilla counter.
            while (CALL_KEY.consumeClick()) {}

            // Re-sync the hotbar slot after one of our key presses.
            if (restoreSlotPending) {
                restoreSlotPending = false;
                swallowVanillaKeys(mc);
                // Force the slot back to the one from the start of the tick.
                if (slotBeforeTick >= 0 && slotBeforeTick < 9) mc.player.getInventory().selected = slotBeforeTick;
            }

            // Ring while a call is ringing (call states 1 and 2).
            if (ClientPhone.callState == 1 || ClientPhone.callState == 2) {
                ringTimer++;
                // A bell every 25 ticks. State 2 rings higher, at pitch 1.4.
                if (ringTimer >= 25) {
                    ringTimer = 0;
                    float pitch = ClientPhone.callState == 2 ? 1.4f : 1.0f;
                    mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                        SoundEvents.NOTE_BLOCK_BELL.value(), net.minecraft.sounds.SoundSource.MASTER, 0.7f, pitch, false);
                }
            } else {
                // Resetting here gives the next call a full 25-tick wait before its first ring.
                ringTimer = 0;
            }

            // Apply a queued shot after a couple ticks of phone-hidden.
            if (ClientPhone.pendingShot > 0) {
                ClientPhone.pendingShot--;
                // reviewPhoto is copied before stopCamera, which clears pendingShot and
                // hidingForShot but not the photo names.
                if (ClientPhone.pendingShot == 0) {
                    takeScreenshot(mc);
                    ClientPhone.reviewPhoto = ClientPhone.lastPhotoName;
                    stopCamera(mc);
                    ClientPhone.openPhone();
                }
            }
        }

        // Swap the movement inputs while the controls are inverted.
        @SubscribeEvent
        public static void onMovement(net.neoforged.neoforge.client.event.MovementInputUpdateEvent event) {
            if (!fr.zenvozo.rphone.client.ClientHack.inverted()) return;
            var in = event.getInput();
            boolean up = in.up, down = in.down, left = in.left, right = in.right;
            // Both the key flags and the impulses are swapped, so every reader of the input sees
            // the inverted direction.
            in.up = down; in.down = up; in.left = right; in.right = left;
            in.forwardImpulse = -in.forwardImpulse;
            in.leftImpulse = -in.leftImpulse;
        }

        // Raw key presses: phone and call keys, plus the camera selfie/caption keys.
        @SubscribeEvent
        public static void onRawKey(net.neoforged.neoforge.client.event.InputEvent.Key event) {
            // Only the initial press counts; GLFW repeat and release events are ignored. With a
            // screen open, nothing here fires, so typing in chat cannot trigger these keys.
            if (event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null || mc.screen != null) return;

            // Camera shortcuts first.
            if (ClientPhone.cameraMode && matches(SELFIE_KEY, event.getKey(), event.getScanCode())) {
                toggleSelfie(mc);
                return;
            }
            if (ClientPhone.cameraMode && matches(CAPTION_KEY, event.getKey(), event.getScanCode())) {
                // The caption key defaults to T, the vanilla chat key, so queued chat presses are
                // dropped before the caption screen opens.
                while (mc.options.keyChat.consumeClick()) {} // swallow chat key-down
                mc.setScreen(new CaptionScreen());
                return;
            }

            // Shift + phone key applies the default options.
            if (matches(PHONE_KEY, event.getKey(), event.getScanCode())
                    && net.minecraft.client.gui.screens.Screen.hasShiftDown()
                    && fr.zenvozo.rphone.RpConfig.OPTIONS_SHORTCUT.get()) {
                // Shift is part of the combo and is also the vanilla sneak key by default. Its
                // held state and queued presses are cleared.
                releaseSneak(mc);
                if (fr.zenvozo.rphone.client.DefaultOptions.available()) {
                    boolean ok = fr.zenvozo.rphone.client.DefaultOptions.applyNow(mc);
                    fr.zenvozo.rphone.client.EssentialPatch.apply();
                    if (mc.player != null) mc.player.displayClientMessage(net.minecraft.network.chat.Component
                            .translatable(ok ? "rphone.options.applied" : "rphone.options.failed"), true);
                }
                return;
            }

            if (matches(PHONE_KEY, event.getKey(), event.getScanCode())) {
                // Force the hotbar slot back next tick and keep vanilla keys inert.
                restoreHotbarSlot(mc);
                if (ClientPhone.cameraMode) stopCamera(mc);
                else if (canOpen(mc)) ClientPhone.openPhone();
            } else if (matches(CALL_KEY, event.getKey(), event.getScanCode())) {
                restoreHotbarSlot(mc);
                // Call state 2: answer. Any other non-idle state: hang up.
                if (ClientPhone.callState == 2) {
                    Net.toServer(new C2SCallAction(1, null));
                } else if (ClientPhone.callState != 0) {
                    Net.toServer(new C2SCallAction(2, null));
                }
            }
        }

        /** True when the raw event matches this key binding (key or modifier
         *  combo). Unbound keys never match. */
        private static boolean matches(KeyMapping mapping, int key, int scanCode) {
            if (mapping.isUnbound()) return false;
            // Compares the key the raw event resolves to, so a rebound mapping still matches. A
            // mapping with a modifier matches only while that modifier is held.
            if (!mapping.getKey().equals(InputConstants.getKey(key, scanCode))) return false;
            return switch (mapping.getKeyModifier()) {
                case SHIFT -> net.minecraft.client.gui.screens.Screen.hasShiftDown();
                case CONTROL -> net.minecraft.client.gui.screens.Screen.hasControlDown();
                case ALT -> net.minecraft.client.gui.screens.Screen.hasAltDown();
                default -> true;
            };
        }

        /**
         * Plan a resync of the hotbar slot and keep the vanilla keys inert.
         * The actual snap-back happens at the next client tick.
         */
        private static void restoreHotbarSlot(Minecraft mc) {
            restoreSlotPending = true;
            swallowVanillaKeys(mc); // our key press must not also trigger vanilla
        }

        /** Unbinds any other key mapping that shares the phone key. */
        private static void freePhoneKey(Minecraft mc) {
            if (!RpConfig.FREE_PHONE_KEY.get()) return;
            var phoneKey = PHONE_KEY.getKey();
            // Mouse bindings and an unbound phone key are skipped, so only a real keyboard key is
            // freed.
            if (phoneKey.getType() != InputConstants.Type.KEYSYM || phoneKey.getValue() == GLFW.GLFW_KEY_UNKNOWN) return;
            boolean changed = false;
            for (var mapping : mc.options.keyMappings) {
                if (mapping == PHONE_KEY || mapping.isUnbound()) continue;
                if (mapping.getKey().equals(phoneKey)) {
                    mapping.setKey(InputConstants.UNKNOWN);
                    changed = true;
                }
            }
            if (changed) {
                // The key lookup is rebuilt from the new bindings, and the change is saved so it
                // survives a restart.
                KeyMapping.resetMapping();
                mc.options.save();
            }
        }

        /** Drops queued presses of the vanilla social interactions key. */
        private static void swallowVanillaKeys(Minecraft mc) {
            // Consume queued presses so a held key doesn't keep firing.
            while (mc.options.keySocialInteractions.consumeClick()) {}
        }

        private static void toggleSelfie(Minecraft mc) {
            // Consume queued swap-offhand presses so the selfie key doesn't
            // also swap hands.
            while (mc.options.keySwapOffhand.consumeClick()) {}
            ClientPhone.selfieMode = !ClientPhone.selfieMode;   
            mc.options.setCameraType(ClientPhone.selfieMode ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
            // The renderer is asked to refresh after the camera type changes.
            mc.levelRenderer.needsUpdate();
        }

        public static void stopCamera(Minecraft mc) {
            ClientPhone.cameraMode = false;
            // The pose is synced after cameraMode is already false.
            ClientPhone.syncCameraPose();
            ClientPhone.cameraZoom = 1f;
            ClientPhone.caption = "";
            ClientPhone.hidingForShot = false;
            ClientPhone.pendingShot = 0;
            // The view is returned to first person only when a selfie was active, leaving other
            // camera types as they were.
            if (ClientPhone.selfieMode) {
                ClientPhone.selfieMode = false;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                mc.levelRenderer.needsUpdate();
            }
        }

        private static boolean canOpen(Minecraft mc) {
            return true;
        }

        private static float lastFall = 0f;
        private static boolean wasDead = false;

        @SubscribeEvent
        public static void onDisconnect(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
            ClientPhone.reset();
            ChunkColorCache.onDisconnect();
        }

        @SubscribeEvent
        public static void onClick(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
            // Taxi phase 2: a use click close to and facing the taxi sends a taxi action.
            if (ClientPhone.taxiPhase == 2 && event.isUseItem()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(
                        ClientPhone.taxiX - mc.player.getX(), 0, ClientPhone.taxiZ - mc.player.getZ());
                    net.minecraft.world.phys.Vec3 look = mc.player.getLookAngle();
                    // Both vectors are flattened to y = 0, so height is ignored. The taxi must be
                    // under 5 blocks away horizontally, and a dot above 0.6 means within about 53°
                    // of the look direction.
                    if (to.length() < 5 && to.normalize().dot(new net.minecraft.world.phys.Vec3(look.x, 0, look.z).normalize()) > 0.6) {
                        // Cancelling keeps vanilla from also using the held item; with no swing
                        // the click stays invisible.
                        event.setCanceled(true); event.setSwingHand(false);
                        Net.toServer(new C2STaxi(1, null));
                        return;
                    }
                }
            }
            // Below this point, clicks in camera mode never reach vanilla.
            if (!ClientPhone.cameraMode) return;

            // In camera mode clicks drive the camera instead.
            event.setCanceled(true);
            event.setSwingHand(false);

            if (event.isUseItem()) {
                ClientPhone.cyclePhotoMode();
            } else if (event.isAttack()) {
                if (ClientPhone.pendingShot == 0) {
                    ClientPhone.hidingForShot = true;
                    // The shot is taken when the countdown reaches 0, on the second client tick
                    // after the click, so at least one frame renders with the HUD hidden. The
                    // check above stops repeated clicks from restarting the countdown.
                    ClientPhone.pendingShot = 2;
                }
            }
        }

        /**
         * In camera mode hide the vanilla HUD elements (crosshair included)
         * and keep our own layers.
         */
        @SubscribeEvent
        public static void onOverlayPre(net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre event) {
            if (!ClientPhone.cameraMode && !ClientPhone.hidingForShot) return;
            String id = event.getName().getPath();
            // Layers from this mod stay visible in camera mode.
            if ("rphone".equals(event.getName().getNamespace())) return; // our own layers
            // While a shot is pending, every layer not under the rphone namespace is hidden, not
            // just the listed ones.
            if (ClientPhone.hidingForShot) { event.setCanceled(true); return; }
            switch (id) {
                case "hotbar", "player_health", "food_level", "armor_level", "air_level",
                     "experience_bar", "experience_level", "jump_meter", "crosshair",
                     "selected_item_name", "vehicle_health", "effects", "boss_overlay",
                     "tab_list", "overlay_message", "chat", "scoreboard_sidebar",
                     "title", "subtitle_overlay" -> event.setCanceled(true);
                default -> { }
            }
        }

        @SubscribeEvent
        public static void onRenderHand(net.neoforged.neoforge.client.event.RenderHandEvent event) {
            // Hide the hands/item in camera mode (the phone view takes over).
            if (ClientPhone.cameraMode) event.setCanceled(true);
        }

        /** On the world selection screen, add one button per world template;
         *  clicking it copies the template into a new world. */
        @SubscribeEvent
        public static void onScreenInit(net.neoforged.neoforge.client.event.ScreenEvent.Init.Post event) {
            if (!(event.getScreen() instanceof net.minecraft.client.gui.screens.worldselection.SelectWorldScreen sws)) return;
            java.util.List<java.io.File> templates = WorldTemplates.templates();
            if (templates.isEmpty()) return; // no templates folder yet / empty
            // One button per template, stacked at the top left, labelled with
            // the template name.
            int bw = 110, y = 6;
            for (java.io.File template : templates) {
                String label = Component.translatable("rphone.world.create",
                        WorldTemplates.displayName(template)).getString();
                net.minecraft.client.gui.components.Button btn = net.minecraft.client.gui.components.Button.builder(
                        Component.literal(label),
                        b -> createWorld(sws, template, b))
                    .bounds(6, y, bw, 18).build();
                btn.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.literal(label)));
                event.addListener(btn);
                // Buttons are 18 px tall, so a 21 px step leaves a 3 px gap.
                y += 21;
            }
        }

        /** Copy the template on a background thread, then reopen the world
         * list. Progress shows on the button itself; a failure re-enables it. */
        private static void createWorld(net.minecraft.client.gui.screens.Screen screen,
                java.io.File template, net.minecraft.client.gui.components.Button button) {
            button.active = false;
            button.setMessage(Component.translatable("rphone.world.creating"));
            Minecraft mc = Minecraft.getInstance();
            // The copy runs off the client thread so the screen keeps responding. Widgets and
            // screens are only touched back on it through mc.execute.
            new Thread(() -> {
                java.io.File world = WorldTemplates.create(template);
                mc.execute(() -> {
                    // A null result means the copy failed. The button is re-enabled so the user
                    // can retry.
                    if (world == null) {
                        button.active = true;
                        button.setMessage(Component.translatable("rphone.world.failed"));
                        return;
                    }
                    // A new world list is opened so it lists the freshly created world.
                    mc.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(
                        new net.minecraft.client.gui.screens.TitleScreen()));
                });
            }, "RPhone-world-copy").start();
        }

        /** Save the screen area covered by the photo ratio, instead of the full
         *  frame. Falls back to the plain shot if anything goes wrong. */
        private static void saveCropped(Minecraft mc, String name) {
            com.mojang.blaze3d.platform.NativeImage full = null;
            com.mojang.blaze3d.platform.NativeImage crop = null;
            try {
                full = net.minecraft.client.Screenshot.takeScreenshot(mc.getMainRenderTarget());
                int w = full.getWidth(), h = full.getHeight();
                float ratio = ClientPhone.photoRatio();
                // Center a ratio-sized window inside the screen.
                int cw = w, ch = Math.round(w / ratio);
                if (ch > h) { ch = h; cw = Math.round(h * ratio); }
                // Clamped to at least 1 pixel and at most the frame size, so the crop image and
                // the pixel reads stay in bounds.
                cw = Math.max(1, Math.min(cw, w));
                ch = Math.max(1, Math.min(ch, h));
                int ox = (w - cw) / 2, oy = (h - ch) / 2;
                crop = new com.mojang.blaze3d.platform.NativeImage(cw, ch, false);
                for (int y = 0; y < ch; y++)
                    for (int x = 0; x < cw; x++)
                        crop.setPixelRGBA(x, y, full.getPixelRGBA(ox + x, oy + y));
                java.io.File dir = new java.io.File(mc.gameDirectory, "screenshots");
                if (!dir.isDirectory()) dir.mkdirs();
                crop.writeToFile(new java.io.File(dir, name));
            } catch (Exception e) {
                // On any failure the uncropped frame is saved under the same name.
                net.minecraft.client.Screenshot.grab(mc.gameDirectory, name,
                    mc.getMainRenderTarget(), c -> {});
            } finally {
                // NativeImage holds native memory, so both images are closed on every path,
                // including the fallback.
                if (full != null) full.close();
                if (crop != null) crop.close();
            }
        }

        /** Esc in camera mode: close the camera without opening the pause menu. */
        @SubscribeEvent
        public static void onScreenOpen(net.neoforged.neoforge.client.event.ScreenEvent.Opening event) {
            if (ClientPhone.cameraMode
                    && event.getNewScreen() instanceof net.minecraft.client.gui.screens.PauseScreen) {
                // Esc while in the camera closes the camera instead of showing the pause menu.
                event.setCanceled(true);
                stopCamera(Minecraft.getInstance());
            }
        }

        private static void takeScreenshot(Minecraft mc) {
            String name = "rphone_" + java.time.LocalDateTime.now().format(
                java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
            // Any photo mode other than 0 crops the capture to the photo ratio.
            if (ClientPhone.photoMode != 0) {
                saveCropped(mc, name);
            } else {
                net.minecraft.client.Screenshot.grab(mc.gameDirectory, name,
                        mc.getMainRenderTarget(), c -> {});
            }

            ClientPhone.hidingForShot = false;
            // Flash + shutter SFX, and remember it for instant review.
            ClientPhone.lastPhotoName = name;
            // The flash time and the shutter sounds follow each saved photo.
            ClientPhone.flashAt = System.currentTimeMillis();
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1f, 1.8f, false);
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                SoundEvents.DISPENSER_FAIL, SoundSource.MASTER, 0.5f, 1.6f, false);
        }
    }
}
