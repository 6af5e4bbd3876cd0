// Stand-in for NeoForge's ModFileInfo.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.List;

/** A mod file: its root (null for mods only named present by the setting), mod ids and mixin configs. */
public record ModFileInfo(Path root, List<String> modIds, List<String> mixinConfigs) {
}
