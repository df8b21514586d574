// Stand-in for the game host (NeoForge 21.1): a loaded mod, with its own event bus and its config files.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }

    /** The mod's entry in META-INF/neoforge.mods.toml. */
    public IModInfo getModInfo() { return ModList.get().info(modId); }

    /** Declares a config file, config/<modid>-<type>.toml; the host loads it once every mod is constructed. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        add(new ModConfig(type, spec, modId));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        add(new ModConfig(type, spec, modId, fileName));
    }

    private void add(ModConfig config) {
        if (config.getSpec() instanceof ModConfigSpec s) s.setConfig(config);
        configs.add(config);
    }

    public List<ModConfig> getConfigs() { return configs; }
}
