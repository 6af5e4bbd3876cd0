/*
 * Stand-in for NeoForge's LoadingModList: the mod
 * files found through META-INF/neoforge.mods.toml on the class path, plus the mods that the
 * setting -Dstandin.mods (comma separated, e.g. sodium,iris) names present.
 */
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static LoadingModList instance;
    private final List<ModFileInfo> modFiles = new ArrayList<>();

    private LoadingModList() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
                Path toml = path(url.toURI());
                Config config;
                try (Reader reader = Files.newBufferedReader(toml)) {
                    config = new TomlParser().parse(reader);
                }
                List<Config> mods = config.getOrElse("mods", List.of());
                List<Config> mixins = config.getOrElse("mixins", List.of());
                modFiles.add(new ModFileInfo(toml.getParent().getParent(),
                        mods.stream().map(m -> m.<String>get("modId")).toList(),
                        mixins.stream().map(m -> m.<String>get("config")).toList()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the mod files", e);
        }
    }

    private static Path path(URI uri) throws IOException {
        try {
            return Path.of(uri);
        } catch (FileSystemNotFoundException e) {
            FileSystems.newFileSystem(uri, Map.of());
            return Path.of(uri);
        }
    }

    public static LoadingModList get() {
        if (instance == null) {
            instance = new LoadingModList();
        }
        return instance;
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : modFiles) {
            if (file.modIds().contains(modId)) {
                return file;
            }
        }
        boolean present = List.of(System.getProperty("standin.mods", "").split(",")).contains(modId);
        // A mod named only by the setting gets a fresh record with a null root and no mixins on
        // each call, while NeoForge returns null for any mod it did not find.
        return present ? new ModFileInfo(null, List.of(modId), List.of()) : null;
    }
}
