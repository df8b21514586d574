// Stand-in for the game host (Minecraft 1.21.1): the client of single player, in the same process as its integrated
// server. In a world (from Host.startServer to Host.stopServer) it has a player mirroring the server player, a level
// mirroring that player's level, and a connection; screens are opened with setScreen.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import java.io.File;
import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.Client;
import standin.Network;

public class Minecraft {
    private static Minecraft instance;

    public File gameDirectory = new File(".");
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public Entity crosshairPickEntity;
    /** What the crosshair points at; nothing is aimed here unless a test sets it. */
    public HitResult hitResult;
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private Entity cameraEntity;
    private Overlay overlay;
    private Thread gameThread = Thread.currentThread();
    private boolean running = true;
    /**
     * Every reading is 1.0 here, unlike the game's timer, which gives the real tick and
     * partial-tick progress of each frame.
     */
    private final DeltaTracker timer = new DeltaTracker() {
        @Override public float getGameTimeDeltaTicks() { return 1.0F; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return 1.0F; }
        @Override public float getRealtimeDeltaTicks() { return 1.0F; }
    };

    // The rendering side (draws nothing).
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new MainTarget(Client.GUI_WIDTH * 4, Client.GUI_HEIGHT * 4);

    private Minecraft() {
        options = new Options(this, gameDirectory);
        entityRenderDispatcher.setContext(new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, blockRenderer,
                new ItemInHandRenderer(), getResourceManager(), entityModels, modelManager, font));
        blockEntityRenderDispatcher.setContext(new BlockEntityRendererProvider.Context(blockEntityRenderDispatcher, blockRenderer,
                itemRenderer, entityRenderDispatcher, entityModels, font));
    }

    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ModelManager getModelManager() { return modelManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public BlockColors getBlockColors() { return blockColors; }
    public ItemColors getItemColors() { return itemColors; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ResourceManager getResourceManager() { return ResourceManager.CLASSPATH; }

    public static synchronized Minecraft getInstance() {
        // Made on the first call here; the game builds its one client at start-up and its
        // constructor records it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Enters the world of the integrated server as its player (the host, at server start). */
    public void joinWorld(IntegratedServer server, ServerPlayer serverPlayer, File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gameThread = Thread.currentThread();
        this.singleplayerServer = server;
        this.level = new ClientLevel(serverPlayer.serverLevel());
        this.connection = new ClientPacketListener(this);
        this.player = new LocalPlayer(this, level, serverPlayer, connection);
        this.gameMode = new MultiPlayerGameMode(this);
        this.cameraEntity = player;
    }

    /** Leaves the world: the screen is closed, the player, level and connection are gone (the host, at server stop). */
    public void leaveWorld() {
        setScreen(null);
        player = null;
        level = null;
        connection = null;
        gameMode = null;
        cameraEntity = null;
        crosshairPickEntity = null;
        hitResult = null;
        singleplayerServer = null;
    }

    /**
     * The host's own member: the client player follows its server player when the server replaced it (respawn: a new
     * client player, as the game makes) or moved it to another level (a new client level), then copies its position.
     */
    public void syncPlayer() {
        if (player == null) return;
        ServerPlayer current = player.serverPlayer();
        for (ServerPlayer sp : singleplayerServer.getPlayerList().getPlayers()) {
            if (sp.getUUID().equals(current.getUUID())) current = sp;
        }
        if (current != player.serverPlayer()) {
            LocalPlayer old = player;
            level = new ClientLevel(current.serverLevel());
            player = new LocalPlayer(this, level, current, connection);
            player.input = old.input;
            if (cameraEntity == old) cameraEntity = player;
        } else if (level.mirror() != current.serverLevel()) {
            level = new ClientLevel(current.serverLevel());
            player.setLevel(level);
        }
        player.sync();
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        // A null screen stays null here; the game swaps in the title screen outside a world, or
        // the death screen for a dead player.
        if (next != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, next);
            if (NeoForge.EVENT_BUS.post(opening).isCanceled()) return;
            next = opening.getNewScreen();
        } else if (old != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        }
        if (old != null && next != old) old.removed();
        screen = next;
        // Unlike the game, opening a screen here does not release held key mappings or the mouse.
        if (next != null) {
            next.added();
            next.init(this, Client.GUI_WIDTH, Client.GUI_HEIGHT);
        }
    }

    public void resizeDisplay() {
        // Screens always get the fixed GUI size from Client, not a size scaled from a window as in
        // the game.
        if (screen != null) screen.resize(this, Client.GUI_WIDTH, Client.GUI_HEIGHT);
    }

    /** Runs the task now on the game's thread, or on the next client tick from another thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else Network.queueClientWork(task);
    }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }
    public ClientPacketListener getConnection() { return connection; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public ServerData getCurrentServer() { return null; }
    public Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    public Overlay getOverlay() { return overlay; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }
    public DeltaTracker getTimer() { return timer; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }

    public User getUser() {
        // The game reports the signed-in session's user whatever the player is; here the user
        // comes from the player's profile, or a fixed name with no id.
        GameProfile p = player != null ? player.getGameProfile() : null;
        return p != null ? new User(p.getName(), p.getId()) : new User("Dev", null);
    }
}
