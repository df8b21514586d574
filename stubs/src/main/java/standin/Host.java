// Stand-in for the game host (Minecraft 1.21.1 with NeoForge 21.1): loads the mods of the jar, runs the integrated
// server with one player and the client playing it, ticks both 20 times a second and runs each console line as that
// player's command (a client command first).
// Order of the loading events: mod construction, config files read, registration (blocks, items, the rest), entity
// attributes, common setup, client setup, creative tab contents; then per server: commands, ServerStartingEvent,
// ServerStartedEvent, the player's login, the client's join (client commands, LoggingIn); at the stop: the client
// leaves (LoggingOut), ServerStoppingEvent, logout, save, ServerStoppedEvent. Payload handlers and key mappings are
// registered after the entity attributes.
package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Host {
    /** The physical side: single player, so the client and its integrated server. */
    public static final Dist DIST = Dist.CLIENT;
    private static Host instance;

    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public MinecraftServer server;
    public ServerPlayer player;
    /** The game folder: config/ lives there (FMLPaths). */
    public Path gameDir;

    private Host() {
    }

    /** The host, with every mod loaded (once per process, as the game loads its mods once). */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
            instance.load();
        }
        return instance;
    }

    private void load() {
        for (String c : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.item.CreativeModeTabs")) {
            load(c);
        }
        Scan scan = scan();
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (String modId : scan.modIds) {
            String cls = scan.modClasses.get(modId);
            if (cls == null) {
                System.out.println("Mod " + modId + " : pas de classe @Mod dans la construction, non chargé.");
                continue;
            }
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            mods.put(modId, new ModContainer(modId, bus));
            modClasses.put(modId, load(cls));
        }
        for (Map.Entry<String, String[]> s : scan.subscribers.entrySet()) subscribe(load(s.getKey()), s.getValue()[0]);
        modClasses.forEach((id, c) -> construct(c, mods.get(id)));

        String dir = System.getProperty("standin.gameDir");
        try {
            useGameDir(dir != null ? Paths.get(dir) : temporaryGameDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        BuiltInRegistries.REGISTRY.forEach(r -> { if (!order.contains(r)) order.add(r); });
        for (Registry<?> r : order) postModBus(new RegisterEvent(r.key(), r));
        postModBus(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));

        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        postModBus(common);
        common.runEnqueuedWork();
        if (DIST.isClient()) {
            postModBus(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
            ClientRender.register(this::postModBus);
            FMLClientSetupEvent client = new FMLClientSetupEvent();
            postModBus(client);
            client.runEnqueuedWork();
        }
        buildCreativeTabs();
    }

    /** Fills each creative tab: its own generator, then the mods' BuildCreativeModeTabContentsEvent listeners. */
    private void buildCreativeTabs() {
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(true);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(params);
            Collection<ItemStack> items = tab.getDisplayItems();
            Set<ItemStack> parent = new LinkedHashSet<>(items);
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
            postModBus(new BuildCreativeModeTabContentsEvent(tab, key, params, parent, new LinkedHashSet<>(items)));
            items.clear();
            items.addAll(parent);
        }
    }

    /** A temporary game folder, deleted when the process ends. */
    private static Path temporaryGameDir() throws IOException {
        Path dir = Files.createTempDirectory("standin-game");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException ignored) {
                // left behind in the temporary folder
            }
        }));
        return dir;
    }

    /** Makes a folder the game folder and reads every registered config file from its config/ (writing the defaults). */
    private void useGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
        FMLPaths.setGameDir(gameDir);
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        for (ModContainer m : mods.values()) {
            for (ModConfig c : m.getConfigs()) {
                c.load();
                m.getEventBus().post(new ModConfigEvent.Loading(c));
            }
        }
    }

    /** The game folder of a world: the folder holding it, unless that is the system's temporary folder (then the world's own). */
    private static Path gameDirOf(Path worldDir) {
        Path world = worldDir.toAbsolutePath().normalize();
        Path parent = world.getParent();
        Path tmp = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
        return parent == null || parent.equals(tmp) ? world : parent;
    }

    private void postModBus(Event e) {
        for (ModContainer m : mods.values()) m.getEventBus().post(e);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void construct(Class<?> c, ModContainer container) {
        try {
            for (Constructor<?> k : c.getConstructors()) {
                Object[] args = new Object[k.getParameterCount()];
                Class<?>[] types = k.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                    else if (types[i] == ModContainer.class) args[i] = container;
                    else if (types[i] == Dist.class) args[i] = DIST;
                    else ok = false;
                }
                if (ok) {
                    k.newInstance(args);
                    return;
                }
            }
            throw new IllegalStateException("No usable constructor in " + c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + c, e);
        }
    }

    /** Registers each static @SubscribeEvent method: mod-bus events on its mod's bus, the others on the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> c, String modId) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
            if (se == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? mods.get(modId).getEventBus() : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(se.priority(), se.receiveCanceled(), (Class) type, e -> {
                try {
                    m.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
                }
            });
        }
    }

    private static final class Scan {
        final List<String> modIds = new ArrayList<>();
        final Map<String, String> modClasses = new LinkedHashMap<>();
        /** Subscriber class name to {mod id}. */
        final Map<String, String[]> subscribers = new LinkedHashMap<>();
    }

    /** Reads META-INF/neoforge.mods.toml and the annotations of the classes beside it (without loading them). */
    private static Scan scan() {
        Scan s = new Scan();
        IModFileInfo file = ModList.get().getModFiles().get(0);
        for (IModInfo m : file.getMods()) s.modIds.add(m.getModId());
        Path root = file.getFile().getFilePath();
        Map<String, String> subscriberMods = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassReader r = new ClassReader(Files.readAllBytes(f));
                String name = r.getClassName().replace('/', '.');
                r.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String key, Object value) { s.modClasses.put((String) value, name); }
                            };
                        }
                        if (desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                            subscriberMods.put(name, "");
                            List<String> dists = new ArrayList<>();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String key, Object value) {
                                    if (key.equals("modid")) subscriberMods.put(name, (String) value);
                                }

                                @Override public AnnotationVisitor visitArray(String key) {
                                    if (!key.equals("value")) return null;
                                    return new AnnotationVisitor(Opcodes.ASM9) {
                                        @Override public void visitEnum(String k, String d, String value) { dists.add(value); }
                                    };
                                }

                                @Override public void visitEnd() {
                                    if (!dists.isEmpty() && !dists.contains(DIST.name())) subscriberMods.remove(name);
                                }
                            };
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        subscriberMods.forEach((cls, modId) -> s.subscribers.put(cls, new String[]{modId.isEmpty() ? owner(s, cls) : modId}));
        return s;
    }

    /** The mod whose main class shares the longest package prefix with a class. */
    private static String owner(Scan s, String cls) {
        String best = null;
        int len = -1;
        for (Map.Entry<String, String> e : s.modClasses.entrySet()) {
            String pkg = e.getValue().substring(0, e.getValue().lastIndexOf('.') + 1);
            if (cls.startsWith(pkg) && pkg.length() > len) {
                best = e.getKey();
                len = pkg.length();
            }
        }
        return best;
    }

    /**
     * Starts a server on the world folder (saved data is read from it), with one operator player logged in, and the
     * client playing that player.
     */
    public MinecraftServer startServer(Path worldDir) {
        Path game = gameDirOf(worldDir);
        if (!game.equals(gameDir)) useGameDir(game);
        IntegratedServer integrated = new IntegratedServer(worldDir);
        server = integrated;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, server.overworld(), profile);
        player.moveTo(0.5, 65, 0.5, 0, 0);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        Client.join(integrated, player, gameDir.toFile());
        return server;
    }

    /** Leaves the client's world, saves and stops the server. */
    public void stopServer() {
        // Files the client writes on its way out (on threads started as it leaves) are finished before the server stops.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        Client.leave();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (before.contains(t)) continue;
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        server.saveEverything();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        Network.clearWork();
        server = null;
        player = null;
    }

    /**
     * The player logs out (its client leaves) and logs back in, where it was: a new player object, which becomes
     * {@link #player}. As in the game, the client is connected when PlayerEvent.PlayerLoggedInEvent fires.
     */
    public ServerPlayer relog() {
        Client.leave();
        server.getPlayerList().remove(player);
        ServerPlayer fresh = new ServerPlayer(server, player.serverLevel(), player.getGameProfile());
        fresh.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        Client.join((IntegratedServer) server, fresh, gameDir.toFile());
        server.getPlayerList().placeNewPlayer(fresh);
        player = fresh;
        return fresh;
    }

    /** The player comes back after dying (or from the End): a new player object, which becomes {@link #player}. */
    public ServerPlayer respawn(boolean endConquered) {
        player = server.getPlayerList().respawn(player, endConquered);
        return player;
    }

    /** Ticks: each time the work queued by server-side payload handlers, the server, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            Network.runServerWork();
            server.tickServer(() -> true);
            Client.tick();
        }
    }

    /** Runs a line as the player's command (leading slash optional): the client's own commands first, then the server's. */
    public void command(String line) {
        if (Minecraft.getInstance().player != null) Client.runCommand(line);
        else server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("standin.gameDir") == null) System.setProperty("standin.gameDir", "run");
        SkinServer skins = null;
        ServeurBoutique shop = null;
        if (System.getProperty("rphone.skins.mojang") == null) {
            // rphone's skin look-ups go to the local stand-in, which holds the Dev account.
            skins = SkinServer.start();
            skins.pointRphoneHere().addAccount(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev",
                    "http://textures.minecraft.net/texture/dev");
        }
        if (System.getProperty("rphone.boutique") == null) {
            // rphone's web shop is the local stand-in, with a few products.
            shop = new ServeurBoutique()
                    .produit("Pull Talcado", "pull", "39.90", "Un pull bien chaud aux couleurs de Talcado.", 2)
                    .produit("Casquette R-Phone", "chapeau", "19.00", "La casquette officielle.", 1)
                    .produit("Baskets Awariz", "chaussure", "59.90", "Pour courir vite.", 2);
            System.setProperty("rphone.boutique", shop.url());
        }
        Host host = get();
        host.startServer(Paths.get(args.length > 0 ? args[0] : "run/world"));
        System.out.println("Mods : " + String.join(", ", host.mods.keySet()) + ". Joueur : Dev. Tape une commande (ex. /oneblock), Ctrl-D pour quitter.");
        ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) if (!l.isBlank()) lines.add(l.trim());
            } catch (IOException ignored) {
            }
            lines.add("\0");
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            long t = System.nanoTime();
            for (String l; (l = lines.poll()) != null; ) {
                if (l.equals("\0")) {
                    host.stopServer();
                    // The services' HTTP dispatcher threads would keep the process alive.
                    if (skins != null) skins.stop();
                    if (shop != null) shop.close();
                    return;
                }
                host.command(l);
            }
            host.tick(1);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - t) / 1_000_000));
        }
    }
}
