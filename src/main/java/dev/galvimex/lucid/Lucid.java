package dev.galvimex.lucid;

import dev.galvimex.lucid.atlas.SpriteBoundsTable;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. All real work happens in the sub-packages; this class only wires
 * the global pieces together.
 */
@Mod(value = Lucid.MOD_ID, dist = Dist.CLIENT)
public final class Lucid {

    public static final String MOD_ID = "lucid";
    public static final Logger LOGGER = LoggerFactory.getLogger("Lucid");

    public Lucid(IEventBus modBus, ModContainer container) {
        // Registered as a client config; until the file is loaded, the LucidConfig accessors
        // return their built-in defaults.
        container.registerConfig(ModConfig.Type.CLIENT, LucidConfig.SPEC);
        // The stock config screen lists the options of the spec registered above.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Rebuild the sprite bounds table whenever the block atlas is stitched.
        modBus.addListener(SpriteBoundsTable::onAtlasStitched);

        // Does nothing unless -Dlucid.selftest is set.
        SelfTest.install();

        LOGGER.info("[Lucid] Initialised.");
    }
}
