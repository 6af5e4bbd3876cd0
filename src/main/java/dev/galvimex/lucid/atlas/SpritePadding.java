package dev.galvimex.lucid.atlas;

import dev.galvimex.lucid.Lucid;
import dev.galvimex.lucid.LucidConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.ResourceLocation;

/**
 * Pads atlas sprites whose size is not a multiple of {@code 1 << mipLevel}, so every mip
 * texel is built from real pixels.
 *
 * <p>Only plain {@link SpriteContents} are padded; sprites of other classes are left alone.</p>
 *
 * @see PaddedSpriteContents
 * @see SpriteSolidify
 */
public final class SpritePadding {
    private SpritePadding() {}

    /**
     * Returns the sprites list with every qualifying odd-sized sprite replaced by a padded
     * copy, or the same list instance untouched when nothing needed padding.
     */
    public static List<SpriteContents> pad(List<SpriteContents> sprites, int mipLevel, ResourceLocation atlas) {
        // With no mip levels or the option off, the caller's list comes back as the same instance.
        if (mipLevel <= 0 || !LucidConfig.get().fixOddSizedTextures()) return sprites;
        int alignment = 1 << mipLevel;

        List<SpriteContents> result = null;
        int padded = 0, skipped = 0;
        List<String> examples = null;
        for (int i = 0; i < sprites.size(); i++) {
            SpriteContents original = sprites.get(i);
            int w = original.width();
            int h = original.height();
            // Example: with alignment 4, a 16x16 sprite is skipped and an 18x16 sprite is padded
            // to 20x16.
            if (w % alignment == 0 && h % alignment == 0) continue; // already mip-aligned

            // sprites of other classes keep their original contents
            if (original.getClass() != SpriteContents.class) {
                skipped++;
                continue;
            }
            PaddedSpriteContents replacement = PaddedSpriteContents.of(original, alignment);
            if (replacement == null) {
                skipped++;
                continue;
            }
            // The copy is made only at the first replacement; until then the input list is
            // untouched.
            if (result == null) {
                result = new ArrayList<>(sprites);
                examples = new ArrayList<>();
            }
            result.set(i, replacement);
            padded++;
            examples.add(original.name() + " " + w + "x" + h + " -> " + replacement.width() + "x" + replacement.height());
            // the padded copy owns its own image; release the original's pixel data
            original.close();
        }

        if (result == null) {
            if (skipped > 0) {
                Lucid.LOGGER.info("[Lucid] {}: {} odd-sized sprite(s) use custom sprite classes and were left alone.", atlas, skipped);
            }
            return sprites;
        }
        Lucid.LOGGER.info("[Lucid] {}: padded {} odd-sized sprite(s) so mip levels 1-{} are built from real pixels{}: {}",
                atlas, padded, mipLevel, skipped > 0 ? " (" + skipped + " with custom classes left alone)" : "",
                examples.size() <= 12 ? examples : examples.subList(0, 12) + " ...");
        return result;
    }
}
