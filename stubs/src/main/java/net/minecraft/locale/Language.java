// Stand-in for the game's Language: en_us only, from the class path.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Language() {
        // Reads only en_us, from minecraft and each mod id on the system class path, and only
        // once; the game loads the chosen language through its resource packs.
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        ModList.get().forEachModContainer((id, container) -> namespaces.add(id));
        try {
            for (String namespace : namespaces) {
                for (URL url : Collections.list(ClassLoader.getSystemResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        table.putAll(new Gson().fromJson(reader, Map.class));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** A missing key shows as the key, as in the game. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
