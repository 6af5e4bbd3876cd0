// Stand-in for NeoForge's ConfigTracker.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    public final Map<String, List<ModConfig>> configsByMod = new LinkedHashMap<>();

    public void trackConfig(ModConfig config) {
        configsByMod.computeIfAbsent(config.getModId(), id -> new ArrayList<>()).add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path configDir) {
        configDir.toFile().mkdirs();
        forEach(type, config -> config.getSpec().load(configDir.resolve(config.getFileName())));
    }

    public void unloadConfigs(ModConfig.Type type) {
        forEach(type, config -> config.getSpec().unload());
    }

    private void forEach(ModConfig.Type type, Consumer<ModConfig> action) {
        configsByMod.values().forEach(list -> list.stream().filter(c -> c.getType() == type).forEach(action));
    }
}
