// Stand-in for the game host (Minecraft 1.21.1 with NeoForge 21.1): runs the single-player client beside the server
// (join at server start, a tick after each server tick, leave at server stop), and is how a test drives it: press
// keys, type, click, drag, scroll and render as with the real keyboard, mouse and window. Screens are opened with
// Minecraft.getInstance().setScreen(...), payloads sent with PacketDistributor.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.File;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class Client {
    /** The window's size in GUI pixels, what screens are laid out in (1920 x 1080 at GUI scale 4). */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static CommandDispatcher<CommandSourceStack> commands;

    private Client() {
    }

    static void join(IntegratedServer server, ServerPlayer player, File gameDirectory) {
        Minecraft mc = Minecraft.getInstance();
        mc.joinWorld(server, player, gameDirectory);
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.gameMode, mc.player, mc.getConnection()));
    }

    static void leave() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        mc.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player, mc.getConnection()));
        mc.leaveWorld();
        KeyMapping.releaseAll();
        commands = null;
    }

    /** One client tick: queued work, ClientTickEvent.Pre, the screen or the in-game keys, movement keys, Post. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Network.runClientWork();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.player != null) {
            mc.syncPlayer();
            if (mc.screen != null) mc.screen.tick();
            else handleKeybinds(mc);
            LocalPlayer p = mc.player;
            if (p != null) {
                readMovement(mc.options, p.input);
                NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(p, p.input));
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static void handleKeybinds(Minecraft mc) {
        Options o = mc.options;
        while (o.keyTogglePerspective.consumeClick()) o.setCameraType(o.getCameraType().cycle());
        while (o.keyChat.consumeClick()) openChat(mc, "");
        if (mc.screen == null && o.keyCommand.consumeClick()) openChat(mc, "/");
        while (o.keyAttack.consumeClick()) NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, o.keyAttack, InteractionHand.MAIN_HAND));
        while (o.keyUse.consumeClick()) {
            // As in the game: a cancelled use click stops there; otherwise the off hand gets its turn.
            for (InteractionHand hand : InteractionHand.values()) {
                if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, o.keyUse, hand)).isCanceled()) break;
            }
        }
    }

    private static void openChat(Minecraft mc, String text) {
        mc.setScreen(new ChatScreen(text));
    }

    private static void readMovement(Options o, Input in) {
        in.up = o.keyUp.isDown();
        in.down = o.keyDown.isDown();
        in.left = o.keyLeft.isDown();
        in.right = o.keyRight.isDown();
        in.forwardImpulse = in.up == in.down ? 0 : in.up ? 1 : -1;
        in.leftImpulse = in.left == in.right ? 0 : in.left ? 1 : -1;
        in.jumping = o.keyJump.isDown();
        in.shiftKeyDown = o.keyShift.isDown();
    }

    /** Runs a line typed by the player: a client command when the client knows its first word, else the server's. */
    public static void runCommand(String line) {
        Minecraft mc = Minecraft.getInstance();
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        String first = cmd.split(" ", 2)[0];
        if (commands != null && mc.player != null && commands.getRoot().getChild(first) != null) {
            ServerPlayer sp = mc.player.serverPlayer();
            CommandSourceStack source = new CommandSourceStack(mc.player, mc.player.position(), sp.serverLevel(),
                    sp.getPermissionLevel(), sp.getScoreboardName(), sp.getServer(), mc.player);
            try {
                commands.execute(cmd, source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            } catch (RuntimeException e) {
                source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            }
        } else if (mc.player != null) {
            mc.player.connection.sendCommand(cmd);
        }
    }

    /** Presses and releases a key (a GLFW key code) with no modifier. */
    public static void pressKey(int key) {
        pressKey(key, 0);
    }

    /** Presses and releases a key: the open screen gets it, else the key mappings bound to it count a click. */
    public static void pressKey(int key, int modifiers) {
        keyDown(key, modifiers);
        keyUp(key, modifiers);
    }

    /** Holds a key down (until keyUp): in game, the key mappings bound to it are down and count a click. */
    public static void keyDown(int key, int modifiers) {
        Minecraft mc = Minecraft.getInstance();
        InputConstants.Key k = InputConstants.getKey(key, 0);
        Screen screen = mc.screen;
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, modifiers)).isCanceled()
                    && !screen.keyPressed(key, 0, modifiers)) {
                NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, 0, modifiers));
            }
        } else {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, modifiers));
    }

    public static void keyUp(int key, int modifiers) {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping.set(InputConstants.getKey(key, 0), false);
        if (mc.screen != null) mc.screen.keyReleased(key, 0, modifiers);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, modifiers));
    }

    /** Types text into the open screen (its focused element), one character at a time. */
    public static void type(String text) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** A left click at a point of the open screen (GUI pixels); in game, a click of the attack key. */
    public static void click(double x, double y) {
        click(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public static void click(double x, double y, int button) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        if (screen == null) {
            InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.click(k);
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) {
            boolean handled = screen.mouseClicked(x, y, button);
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, button, handled));
        }
        if (mc.screen == screen) screen.mouseReleased(x, y, button);
    }

    /** Drags with the left button from one point of the open screen to another (press, move, release). */
    public static void drag(double fromX, double fromY, double toX, double toY) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        screen.mouseClicked(fromX, fromY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        screen.mouseDragged(toX, toY, GLFW.GLFW_MOUSE_BUTTON_LEFT, toX - fromX, toY - fromY);
        screen.mouseReleased(toX, toY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** Draws one frame of the open screen with the mouse at a point (drawing does nothing; the screen's code runs). */
    public static void render(int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        if (screen == null) return;
        screen.mouseMoved(mouseX, mouseY);
        GuiGraphics g = new GuiGraphics(mc);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY, 1.0F)).isCanceled()) {
            screen.render(g, mouseX, mouseY, 1.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 1.0F));
        }
    }

    /** A left click in the middle of a widget of the open screen. */
    public static void click(AbstractWidget widget) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Turns the mouse wheel (positive: away from the player): the open screen gets it, else the hotbar slot moves. */
    public static void scroll(double x, double y, double delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.screen.mouseScrolled(x, y, 0, delta);
        } else if (mc.player != null
                && !NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, delta, false, false, false, x, y)).isCanceled()) {
            int s = mc.player.getInventory().selected - (int) Math.signum(delta);
            mc.player.getInventory().selected = Math.floorMod(s, 9);
        }
    }
}
