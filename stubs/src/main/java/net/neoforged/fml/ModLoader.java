/*
 * Stand-in for NeoForge's mod loading: finds the
 * @Mod class of each mod file, gives it a mod bus and a ModContainer, constructs it, then loads
 * the client configs that the mods registered.
 */
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private ModLoader() {
    }

    public static void loadMods(Path gameDir) throws Exception {
        for (ModFileInfo file : LoadingModList.get().getModFiles()) {
            for (String className : modClasses(file.root())) {
                Class<?> modClass = Class.forName(className);
                // The dist of @Mod is never read, so every @Mod class is built, while NeoForge
                // skips mods not meant for the running side.
                String modId = modClass.getAnnotation(Mod.class).value();
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId, modBus);
                ModList.get().containers.put(modId, container);
                // Takes the first public constructor and gives the container to any parameter type
                // other than IEventBus and Dist, where NeoForge rejects unknown parameter types.
                Constructor<?> constructor = modClass.getConstructors()[0];
                Object[] args = Stream.of(constructor.getParameterTypes())
                        .map(type -> type == IEventBus.class ? modBus : type == Dist.class ? Dist.CLIENT : container)
                        .toArray();
                constructor.newInstance(args);
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
    }

    public static void postEvent(Event event) {
        ModList.get().forEachModContainer((id, container) -> container.getEventBus().post(event));
    }

    /** The classes under root carrying @Mod, read without loading them. */
    private static List<String> modClasses(Path root) throws IOException {
        List<String> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(MOD_ANNOTATION))) {
                    classes.add(node.name.replace('/', '.'));
                }
            }
        }
        return classes;
    }
}
