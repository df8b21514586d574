/*
 * Runs a numbered quick action sent from a phone, with an optional target string, on the server
 * thread. handle tests the code against a chain of branches that each end with an early return:
 * preset, clear, prop phone open and close, camera pose, particle stream, Caca and Torch
 * delegation, scale and saturation commands, and names. Only a code that matches none of them
 * reaches the game-mode switch, and that switch is the sole step guarded by the operator check.
 * PRESET and SCALE08 each set their own PhoneData state and clear the other two of preset, scale08
 * and mini.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.ModItems;
import fr.zenvozo.rphone.ModParticles;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.server.Caca;
import fr.zenvozo.rphone.server.CameraPose;
import fr.zenvozo.rphone.server.Torch;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Actions rapides envoyées par un téléphone :
 * - 0 = mode Survie, 1 = Créatif, 2 = Spectateur (réservé aux opérateurs si la config l'exige)
 * - 3 = appliquer le preset du joueur
 * - 4 = nettoyer : efface les états du joueur + exécute les commandes de nettoyage configurées
 * - 5 = noms : target est transmis à RpPresets.applyNames
 * - 6 = commandes de saturation ; 7 = mode mini ; 8 = mode grand ; 9 = taille configurée ; 10 = pipi (particules)
 * - 11/12 = ouverture/fermeture du téléphone ; 13/14 = lampe ; 15/16 = appareil photo ; 17/18 = caca
 */
public class C2SPhoneAction implements CustomPacketPayload {

    public static final Type<C2SPhoneAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_phone_action"));
    public static final StreamCodec<FriendlyByteBuf, C2SPhoneAction> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SPhoneAction::new);

    /**
     * These numbers are the wire values of action and must agree on both ends. Any value not
     * listed here, such as 99, reaches the game-mode switch and becomes survival.
     */
    public static final int SURVIVAL = 0, CREATIVE = 1, SPECTATOR = 2;
    public static final int PRESET = 3, CLEAR = 4, NAMES = 5;
    public static final int SATURATION = 6, MINI = 7, GRAND = 8, SCALE08 = 9;
    public static final int PEE = 10, PHONE_OPEN = 11, PHONE_CLOSE = 12;
    public static final int TORCH_ON = 13, TORCH_OFF = 14, CAMERA_ON = 15, CAMERA_OFF = 16;
    public static final int CACA_DEBUT = 17, CACA_FIN = 18;

    public final int action;
    public final String target;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SPhoneAction(int action) {
        this(action, "");
    }

    public C2SPhoneAction(int action, String target) {
        this.action = action;
        this.target = target == null ? "" : target;
    }

    public C2SPhoneAction(FriendlyByteBuf buf) {
        this.action = buf.readVarInt();
        // target is capped at 64 characters on both read and write.
        this.target = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(action);
        buf.writeUtf(target, 64);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) {
                return;
            }
            if (action == PRESET) {
                PhoneData pd = PhoneData.get(player.getServer());
                // The states are written before RpPresets.apply, so they change whether or not the
                // preset actually applied anything.
                pd.setState(player.getUUID(), "preset", true);
                pd.setState(player.getUUID(), "scale08", false);
                pd.setState(player.getUUID(), "mini", false);
                // The message key depends only on the boolean returned by apply: "applied" when it
                // reports true, "none" otherwise.
                boolean any = RpPresets.apply(player);
                player.sendSystemMessage(any
                        ? Component.translatable("rphone.preset.applied")
                        : Component.translatable("rphone.preset.none"));
                return;
            }
            if (action == CLEAR) {
                // The stored states are cleared first, then the configured clear commands run for
                // the player.
                PhoneData.get(player.getServer()).clearStates(player.getUUID());
                RpPresets.runCommands(player, RpConfig.CLEAR_COMMANDS.get());
                player.sendSystemMessage(Component.translatable("rphone.preset.cleared"));
                return;
            }
            if (action == PHONE_OPEN) { // pose un vrai téléphone dans la main vide (prop cosmétique)
                givePropPhone(player);
                // enregistrer son compte (identité téléphone) ; si nouveau, pousser l'annuaire et les profils à tous
                PhoneData pd = PhoneData.get(player.getServer());
                // The existence check runs before activeProfile, so it reflects the state from
                // before this open. Directory and profile broadcasts happen only for a player with
                // no active profile yet.
                boolean existed = pd.activeProfileId(player.getUUID()) != null;
                pd.activeProfile(player.getUUID(), player.getGameProfile().getName());
                if (!existed) {
                    Net.broadcastDirectory(player.getServer());
                    Net.broadcastProfiles(player.getServer());
                }
                return;
            }
            if (action == PHONE_CLOSE) {
                removePropPhone(player);
                return;
            }
            // The pose is pinged or forgotten before the hand flags are updated. This happens even
            // if the player holds no phone.
            if (action == CAMERA_ON) CameraPose.ping(player.getUUID());
            if (action == CAMERA_OFF) CameraPose.forget(player.getUUID());
            if (action == CAMERA_ON || action == CAMERA_OFF) { // pose "appareil photo" sur les téléphones tenus
                boolean on = action == CAMERA_ON;
                // Landscape is chosen only when target is exactly "paysage". Any other value,
                // including "", sets the landscape flag to false.
                boolean paysage = "paysage".equals(target);
                // Both hands are checked, so a phone in each hand gets the same flags. Turning the
                // camera off removes both flags together.
                for (net.minecraft.world.InteractionHand h : net.minecraft.world.InteractionHand.values()) {
                    ItemStack s = player.getItemInHand(h);
                    if (s.getItem() instanceof fr.zenvozo.rphone.item.PhoneItem) {
                        if (on) { fr.zenvozo.rphone.item.PhoneItem.setFlag(s, "rphone_camera", true);
                                  fr.zenvozo.rphone.item.PhoneItem.setFlag(s, "rphone_paysage", paysage); }
                        else fr.zenvozo.rphone.item.PhoneItem.removeFlags(s, "rphone_camera", "rphone_paysage");
                    }
                }
                return;
            }
            if (action == PEE) { // Pipi : stream de particules côté serveur, dans la direction du regard
                spawnPeeStream(player);
                return;
            }
            if (action == CACA_DEBUT) { Caca.debut(player); return; }
            if (action == CACA_FIN) { Caca.fin(player); return; }
            if (action == TORCH_ON) { Torch.on(player); return; }
            if (action == TORCH_OFF) { Torch.off(player); return; }
            if (action == SCALE08) { // taille configurée via /scale set <valeur> @s
                // The configured value is turned into a command string. For example, 0.8 gives
                // "/scale set 0.8 @s".
                String v = String.valueOf(RpConfig.SCALE08.get());
                RpPresets.runCommands(player, List.of("/scale set " + v + " @s"));
                PhoneData spd = PhoneData.get(player.getServer());
                spd.setState(player.getUUID(), "scale08", true);
                spd.setState(player.getUUID(), "preset", false);
                spd.setState(player.getUUID(), "mini", false);
                return;
            }
            if (action == MINI || action == GRAND) { // échelle mini configurée, ou 1.0 pour grand
                // MINI uses the configured scale and GRAND resets to 1.0. Neither branch touches
                // the preset, scale08 or mini states. The int returned by scaleAround is passed
                // into the message.
                double factor = action == MINI ? (double) RpConfig.MINI_SCALE.get() : 1.0D;
                int n = RpPresets.scaleAround(player, factor);
                player.sendSystemMessage(Component.translatable("rphone.mini.applied", n));
                return;
            }
            if (action == SATURATION) {
                PhoneData.get(player.getServer()).setState(player.getUUID(), "saturation", true);
                RpPresets.runCommands(player, RpConfig.SATURATION_COMMANDS.get());
                player.sendSystemMessage(Component.translatable("rphone.saturation.applied"));
                return;
            }
            if (action == NAMES) {
                int n = RpPresets.applyNames(player, target);
                player.sendSystemMessage(Component.translatable("rphone.names.applied", n));
                return;
            }
            // The operator check (permission level 2) is reached only by the game-mode codes. The
            // change is denied only when the player lacks the level and the config requires it.
            if (!player.hasPermissions(2) && RpConfig.CHEATS_NEED_OP.get()) {
                player.sendSystemMessage(Component.translatable("rphone.cheat.denied"));
                return;
            }
            // SURVIVAL and every unmatched code take the default branch.
            GameType mode = switch (action) {
                case CREATIVE -> GameType.CREATIVE;
                case SPECTATOR -> GameType.SPECTATOR;
                default -> GameType.SURVIVAL;
            };
            player.setGameMode(mode);
        });
    }

    /** Ajoute un vrai téléphone-prop dans la main vide du joueur (main principale en priorité). */
    private static void givePropPhone(ServerPlayer player) {
        // If either hand already holds a PhoneItem, whether a prop or a real one, nothing is
        // given. Otherwise the main hand is used if empty, then the offhand. With both hands full,
        // the prop is silently not given.
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        if (main.getItem() instanceof fr.zenvozo.rphone.item.PhoneItem
                || off.getItem() instanceof fr.zenvozo.rphone.item.PhoneItem) {
            return; // déjà un téléphone dans la main
        }
        ItemStack prop = new ItemStack(ModItems.PHONE.get());
        // This flag is what removePropPhone looks for, so a prop can be told apart from a real
        // phone.
        fr.zenvozo.rphone.item.PhoneItem.setFlag(prop, "rphone_prop", true);
        if (main.isEmpty()) player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, prop);
        else if (off.isEmpty()) player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, prop);
    }

    /** Ferme le téléphone : supprime UNIQUEMENT les téléphones-prop (pas un vrai téléphone tenu). */
    public static void removePropPhone(ServerPlayer player) {
        // Each hand is emptied only if it holds a PhoneItem carrying the prop flag. A real phone
        // stays in place.
        for (net.minecraft.world.InteractionHand h : net.minecraft.world.InteractionHand.values()) {
            ItemStack st = player.getItemInHand(h);
            if (st.getItem() instanceof fr.zenvozo.rphone.item.PhoneItem
                    && fr.zenvozo.rphone.item.PhoneItem.flag(st, "rphone_prop")) {
                player.setItemInHand(h, ItemStack.EMPTY);
            }
        }
    }

    private static void spawnPeeStream(ServerPlayer player) {
        net.minecraft.world.phys.Vec3 look = player.getLookAngle(); // suit le mouvement de la caméra
        // Only the horizontal part of the look vector is kept and normalized. The stream's
        // horizontal heading therefore ignores how far up or down the player looks.
        net.minecraft.world.phys.Vec3 horiz = new net.minecraft.world.phys.Vec3(look.x, 0.0D, look.z).normalize();
        // Pitch is clamped to [-0.35, 0.25], so vy ranges from 0.1 - 0.175 = -0.075 to 0.1 + 0.125
        // = 0.225. For example, looking steeply down with look.y = -0.8 still gives -0.075.
        double pitch = Math.max(-0.35D, Math.min(0.25D, look.y));
        double vy = 0.1D + pitch * 0.5D;
        // The origin is 0.28 blocks ahead of the player horizontally and 0.72 above the feet.
        double ox = player.getX() + horiz.x * 0.28D;
        double oy = player.getY() + 0.72D;
        double oz = player.getZ() + horiz.z * 0.28D;
        java.util.Random rnd = new java.util.Random();
        net.minecraft.core.particles.SimpleParticleType particle = ModParticles.PEE.get();
        // Each packet emits five particles. Their horizontal speed is between 0.30 and 0.36, and
        // each velocity component gets a jitter of at most ±0.01.
        for (int i = 0; i < 5; i++) {
            double speed = 0.30D + rnd.nextDouble() * 0.06D;
            double vx = horiz.x * speed + (rnd.nextDouble() - 0.5D) * 0.02D;
            double vz = horiz.z * speed + (rnd.nextDouble() - 0.5D) * 0.02D;
            double vyy = vy + (rnd.nextDouble() - 0.5D) * 0.02D;
            for (ServerPlayer sp : player.serverLevel().players()) {
                // With count 0, sendParticles treats (vx, vyy, vz) scaled by 1.0 as the particle's
                // velocity rather than a spread. The true flag requests long-distance display, and
                // the packet is sent to each player in the level separately.
                player.serverLevel().sendParticles(sp, particle, true, ox, oy, oz, 0, vx, vyy, vz, 1.0D);
            }
        }
    }
}
