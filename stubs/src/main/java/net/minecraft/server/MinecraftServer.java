// Stand-in for the game host (Minecraft 1.21.1): the integrated server: levels, players, commands, ticks, saves.
package net.minecraft.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.world.item.crafting.RecipeManager;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> dynamicRegistries = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;
    private final RecipeManager recipeManager = new RecipeManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** The thread that runs the server (the one that made it, then the one that ticks it). */
    private final java.util.Queue<TickTask> tickTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        MappedRegistry<?> enchantments = Enchantments.bootstrap();
        dynamicRegistries.put(Registries.ENCHANTMENT, enchantments);
        dynamicRegistries.put(Registries.DAMAGE_TYPE, standin.DataFiles.damageTypes());
        this.registryAccess = new RegistryAccess() {
            @SuppressWarnings("unchecked")
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = dynamicRegistries.get(key);
                return r != null ? Optional.of((Registry<E>) r) : RegistryAccess.BUILTIN.registry(key);
            }
        };
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
    }

    /** The world's name is its folder's. */
    public net.minecraft.world.level.storage.WorldData getWorldData() { return () -> worldDir.getFileName().toString(); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public RecipeManager getRecipeManager() { return recipeManager; }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs a task on the server thread: now when called from it, otherwise at the start of the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run(); else tasks.add(task);
    }

    /** Computes a value on the server thread (at once from it, otherwise at the next tick). */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (isSameThread()) return CompletableFuture.completedFuture(task.get());
        CompletableFuture<V> f = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                f.complete(task.get());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    /** Runs the tasks other threads gave the server. */
    public void runAllTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Queues work; it runs at the end of the first tick at or after its tick number. */
    public void tell(TickTask task) { tickTasks.add(task); }

    /** Runs the queued work that is due (work queued while running waits for its own turn). */
    private void runDueTasks() {
        java.util.List<TickTask> due = new java.util.ArrayList<>();
        for (java.util.Iterator<TickTask> it = tickTasks.iterator(); it.hasNext(); ) {
            TickTask t = it.next();
            if (t.getTick() <= tickCount) {
                due.add(t);
                it.remove();
            }
        }
        due.forEach(TickTask::run);
    }

    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, "Server", this, null);
    }

    @Override public void sendSystemMessage(Component message) { System.out.println("[serveur] " + message.getString()); }

    /** One server tick: the Pre event, every level, the Post event. */
    public void tickServer(BooleanSupplier hasTime) {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        for (ServerLevel l : levels.values()) l.tick(hasTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
        runDueTasks();
    }

    /** Writes the saved data of every level. */
    public void saveEverything() {
        for (ServerLevel l : levels.values()) l.getDataStorage().save();
    }
}
