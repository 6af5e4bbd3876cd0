// Stand-in for NeoForge's IConfigSpec.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file, writing the defaults and comments into it where they are missing. */
    void load(Path file);

    void unload();
}
