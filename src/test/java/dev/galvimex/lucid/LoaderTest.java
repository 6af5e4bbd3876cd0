/*
 * Checks that, once the client is booted, the loader holds Lucid with a loaded CLIENT config. It
 * also checks that the config file is read, gives defaults before loading and is written on
 * change, that the config screen shows translated labels, and that the mixin plugin picks the
 * terrain hook by renderer mod.
 */
package dev.galvimex.lucid;

import static org.junit.jupiter.api.Assertions.*;

import dev.galvimex.lucid.atlas.SpritePadding;
import dev.galvimex.lucid.mixin.LucidMixinPlugin;
import dev.galvimex.lucid.mixin.TextureAtlasAccessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class LoaderTest {

    /**
     * HostAccess.boot starts the client only on its first call, so each test may call this freely;
     * orElseThrow fails the test if Lucid was not loaded.
     */
    private static ModContainer lucid() throws Exception {
        HostAccess.boot();
        return ModList.get().getModContainerById(Lucid.MOD_ID).orElseThrow();
    }

    @Test
    void loaderConstructsLucidWithItsConfigAndScreenFactory() throws Exception {
        ModConfig config = ConfigTracker.INSTANCE.configsByMod.get(lucid().getModId()).get(0);
        assertEquals(ModConfig.Type.CLIENT, config.getType());
        assertSame(LucidConfig.SPEC, config.getSpec());
        assertTrue(LucidConfig.SPEC.isLoaded());
        assertTrue(lucid().getCustomExtension(IConfigScreenFactory.class).isPresent());
        assertInstanceOf(TextureAtlasAccessor.class, HostAccess.boot().blockAtlas, "mixins applied");
    }

    @Test
    void clientConfigIsReadWrittenAndDefaultsBeforeLoading() throws Exception {
        lucid();
        Path dir = Files.createTempDirectory("lucid-config");
        Path file = dir.resolve("lucid-client.toml");
        Files.writeString(file, "[filtering]\nmode = \"SMOOTH\"\n[atlas]\nfixOddSizedTextures = false\n");
        try {
            // With the client configs unloaded, setFiltering does not take and the getters give
            // their defaults: 8 taps and odd-size fixing on.
            ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.CLIENT);
            LucidConfig.get().setFiltering(LucidConfig.Filtering.VANILLA);
            assertEquals(8, LucidConfig.get().taps(), "SHARP_8X until loaded");
            assertTrue(LucidConfig.get().fixOddSizedTextures());

            // The file written above sets SMOOTH, which gives 1 tap, and turns odd-size fixing
            // off, while fixTransparentEdges, not in the file, keeps its default of true.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, dir);
            assertEquals(1, LucidConfig.get().taps());
            assertFalse(LucidConfig.get().fixOddSizedTextures());
            assertTrue(LucidConfig.get().fixTransparentEdges());
            // An 18 by 18 sprite is one that padding would widen, so getting the same list
            // instance back shows the option is obeyed.
            List<SpriteContents> odd = List.of(HostAccess.sprite("odd", 18, 18, 18, (x, y) -> -1));
            assertSame(odd, SpritePadding.pad(odd, 4, TextureAtlas.LOCATION_BLOCKS), "option off");

            LucidConfig.get().setFiltering(LucidConfig.Filtering.SHARP_4X);
            assertTrue(Files.readString(file).contains("mode = \"SHARP_4X\""));
        } finally {
            // Reloads the config from the booted game's own config folder so later tests in this
            // JVM do not see the temporary file.
            ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.CLIENT);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, HostAccess.gameDir.resolve("config"));
        }
    }

    @Test
    void configScreenLabelsEveryOptionAndMode() throws Exception {
        ModContainer container = lucid();
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        List<String> labels = ((ConfigurationScreen) factory.createScreen(container, null)).labels();
        // two sections, three options, six modes
        assertEquals(11, labels.size());
        // A label still starting with lucid. would be an untranslated key.
        labels.forEach(label -> assertFalse(label.startsWith("lucid."), label));
    }

    @Test
    void mixinPluginPicksTerrainHooksByRenderer() {
        String sodiumMixin = "dev.galvimex.lucid.mixin.sodium.ShaderLoaderMixin";
        String vanillaMixin = "dev.galvimex.lucid.mixin.LevelRendererMixin";
        String atlasMixin = "dev.galvimex.lucid.mixin.SpriteLoaderMixin";
        String mods = System.getProperty("standin.mods");
        try {
            // Sodium's shader mixin applies only with sodium, and the vanilla LevelRenderer hook
            // only with no renderer mod, so embeddium gets neither; the atlas mixin applies in
            // every case.
            for (String present : new String[] {"sodium", "embeddium", ""}) {
                System.setProperty("standin.mods", present);
                LucidMixinPlugin plugin = new LucidMixinPlugin();
                plugin.onLoad("dev.galvimex.lucid.mixin");
                assertEquals(present.equals("sodium"), plugin.shouldApplyMixin("x", sodiumMixin), present);
                assertEquals(present.isEmpty(), plugin.shouldApplyMixin("x", vanillaMixin), present);
                assertTrue(plugin.shouldApplyMixin("x", atlasMixin), present);
            }
        } finally {
            System.setProperty("standin.mods", mods);
        }
    }
}
