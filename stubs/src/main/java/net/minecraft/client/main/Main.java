/*
 * Stand-in for the game's client main. Flags:
 *   --gameDir DIR      game directory (config/, screenshots/), default "run"
 *   --textures DIR     block textures: every PNG becomes minecraft:block/<file name>
 *   --mipLevel N       mip levels of the block atlas, default 4
 *   --dirtPath X,Y,Z   a dirt path block in the flat level
 *   --configScreen     open each mod's config screen through its registered factory, print its labels
 * Settings: -Dstandin.mods=sodium,embeddium,iris (mods present), -Dstandin.shaderPack=true.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    public static void main(String[] args) throws Exception {
        boot(args).run();
        System.exit(0);
    }

    /** Everything up to the first frame: the window, the mods, the block atlas. */
    public static Minecraft boot(String... args) throws Exception {
        List<String> flags = List.of(args);
        File gameDir = new File(flag(flags, "--gameDir", "run"));
        // without the flag the path lies below the world, where nothing looks for it
        int[] path = Stream.of(flag(flags, "--dirtPath", "0,-999,0").split(",")).mapToInt(Integer::parseInt).toArray();
        Minecraft minecraft = new Minecraft(gameDir, new BlockPos(path[0], path[1], path[2]));
        ModLoader.loadMods(gameDir.toPath());
        if (flags.contains("--configScreen")) {
            ModList.get().forEachModContainer((id, container) -> container.getCustomExtension(IConfigScreenFactory.class)
                    .map(factory -> factory.createScreen(container, null))
                    .filter(screen -> screen instanceof ConfigurationScreen)
                    .ifPresent(screen -> LOGGER.info("Config screen of {}: {}", id, ((ConfigurationScreen) screen).labels())));
        }
        String textures = flag(flags, "--textures", null);
        List<SpriteContents> sprites = new ArrayList<>();
        if (textures != null) {
            try (Stream<Path> files = Files.list(Path.of(textures))) {
                for (Path png : files.filter(p -> p.toString().endsWith(".png")).sorted().toList()) {
                    sprites.add(load(png));
                }
            }
        }
        int mipLevel = Integer.parseInt(flag(flags, "--mipLevel", "4"));
        minecraft.blockAtlas.upload(new SpriteLoader(TextureAtlas.LOCATION_BLOCKS).stitch(sprites, mipLevel, Runnable::run));
        for (TextureAtlasSprite s : minecraft.blockAtlas.getTextures().values()) {
            LOGGER.info("Sprite {} {}x{} in slot ({}, {}): u {}..{} v {}..{}", s.contents().name(), s.contents().width(),
                    s.contents().height(), s.getX(), s.getY(), s.getU0(), s.getU1(), s.getV0(), s.getV1());
        }
        return minecraft;
    }

    /** A PNG taller than wide is a vertical strip of square frames. */
    private static SpriteContents load(Path png) throws IOException {
        try (InputStream in = Files.newInputStream(png)) {
            NativeImage image = NativeImage.read(in);
            String name = png.getFileName().toString().replace(".png", "");
            return new SpriteContents(ResourceLocation.withDefaultNamespace("block/" + name),
                    new FrameSize(image.getWidth(), Math.min(image.getWidth(), image.getHeight())), image, ResourceMetadata.EMPTY);
        }
    }

    private static String flag(List<String> flags, String name, String fallback) {
        int i = flags.indexOf(name);
        return i >= 0 ? flags.get(i + 1) : fallback;
    }
}
