/*
 * Defines the client config spec in a static initializer: one enum option for how terrain textures
 * are sampled, and two boolean atlas-repair options. The values are exposed through a single
 * instance whose accessors fall back to the declared defaults until the spec has been loaded from
 * its file. Until then, filtering() gives SHARP_8X and both repairs report as enabled.
 * setFiltering changes the live value only once the spec is loaded and does nothing otherwise.
 */
package dev.galvimex.lucid;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/**
 * Client configuration.
 * <p>
 * The atlas options take effect after a resource reload (F3+T).
 */
public final class LucidConfig {

    public static final ModConfigSpec SPEC;
    /**
     * This instance is created before the static block builds the spec, which is harmless only
     * because the constructor touches no static state.
     */
    private static final LucidConfig INSTANCE = new LucidConfig();

    /** Terrain sampling mode; see {@link dev.galvimex.lucid.render.AtlasFilter}. */
    public enum Filtering implements TranslatableEnum {
        /** Leaves Minecraft's sampling alone. */
        VANILLA(0),
        /** Trilinear: smooth, no moire, but floors go soft edge-on. */
        SMOOTH(1),
        SHARP_2X(2),
        SHARP_4X(4),
        SHARP_8X(8),
        SHARP_16X(16);

        /**
         * The upper bound on samples per lookup, which taps() reports for the current mode: 0 for
         * VANILLA, 1 for SMOOTH and the numeric suffix for the SHARP modes, so SHARP_4X gives 4.
         */
        public final int taps;

        Filtering(int taps) {
            this.taps = taps;
        }

        @Override
        public Component getTranslatedName() {
            return Component.translatable("lucid.config.filtering." + name().toLowerCase(Locale.ROOT));
        }
    }

    private static final ModConfigSpec.EnumValue<Filtering> FILTERING;
    private static final ModConfigSpec.BooleanValue FIX_ODD_TEXTURES;
    private static final ModConfigSpec.BooleanValue FIX_TRANSPARENT_EDGES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Every push must be matched by a pop before the next section, or the atlas options would
        // end up nested inside the filtering section.
        b.comment("How block textures are sampled when they are far away or seen at a flat angle.")
                .translation("lucid.config.filtering_section")
                .push("filtering");
        FILTERING = b
                .comment(
                        "VANILLA leaves Minecraft's sampling alone.",
                        "SMOOTH is trilinear filtering: no more moire, but floors seen edge-on go soft.",
                        "SHARP_nX adds anisotropic filtering with up to n samples along steep viewing angles,",
                        "keeping detail on floors and walls. Every mode keeps samples inside their own texture.")
                .translation("lucid.config.filtering")
                .defineEnum("mode", Filtering.SHARP_8X);
        b.pop();

        b.comment("Repairs to the block texture atlas.")
                .translation("lucid.config.atlas_section")
                .push("atlas");

        FIX_ODD_TEXTURES = b
                .comment(
                        "Pad mod textures whose size is not a multiple of 16 (12x12, 24x24, 125x125 ...) so their",
                        "distant mip levels are built from real pixels instead of uninitialised memory.",
                        "Applies after a resource reload (F3+T).")
                .translation("lucid.config.fix_odd_textures")
                .define("fixOddSizedTextures", true);

        FIX_TRANSPARENT_EDGES = b
                .comment(
                        "Give fully transparent texels (stored as black in most PNGs) the colour of their nearest",
                        "visible neighbour and average mipmaps by coverage, so leaf edges, grass fringes and the",
                        "exposed rims of path blocks and slabs never blend towards black.",
                        "Applies after a resource reload (F3+T).")
                .translation("lucid.config.fix_transparent_edges")
                .define("fixTransparentEdges", true);
        b.pop();

        SPEC = b.build();
    }

    private LucidConfig() {
    }

    public static LucidConfig get() {
        return INSTANCE;
    }

    /** Safe accessors that tolerate being called before the config file is loaded. */
    public Filtering filtering() {
        // This fallback must stay in step with the default given to defineEnum, so behaviour is
        // the same before and after the file loads.
        return SPEC.isLoaded() ? FILTERING.get() : Filtering.SHARP_8X;
    }

    public int taps() {
        return filtering().taps;
    }

    public boolean fixOddSizedTextures() {
        // The fallback of true mirrors the define default; the same holds for fixTransparentEdges
        // below.
        return !SPEC.isLoaded() || FIX_ODD_TEXTURES.get();
    }

    public boolean fixTransparentEdges() {
        return !SPEC.isLoaded() || FIX_TRANSPARENT_EDGES.get();
    }

    public void setFiltering(Filtering mode) {
        // Before the spec loads, the requested mode is silently dropped rather than queued.
        if (SPEC.isLoaded()) {
            FILTERING.set(mode);
        }
    }
}
