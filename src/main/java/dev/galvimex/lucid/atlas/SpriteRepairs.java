package dev.galvimex.lucid.atlas;

import dev.galvimex.lucid.Lucid;
import dev.galvimex.lucid.LucidConfig;

import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.ResourceLocation;

/**
 * Repairs applied to an atlas's sprite list: padding of odd-sized sprites, then recolouring
 * of transparent texels. Both only run when the atlas has mip levels and the matching option
 * is enabled.
 */
public final class SpriteRepairs {
    private SpriteRepairs() {}

    public static List<SpriteContents> repair(List<SpriteContents> sprites, int mipLevel, ResourceLocation atlas) {
        // Padding runs first, so the recolouring below works on the padded images, including their
        // repeated border.
        List<SpriteContents> result = SpritePadding.pad(sprites, mipLevel, atlas);
        if (mipLevel > 0 && LucidConfig.get().fixTransparentEdges()) {
            // Timed only for the log line; the duration is truncated to whole milliseconds.
            long started = System.nanoTime();
            int solidified = SpriteSolidify.solidifyAll(result);
            if (solidified > 0) {
                Lucid.LOGGER.info("[Lucid] {}: recoloured the transparent texels of {} sprite(s) in {} ms so filtered edges stay clean.",
                        atlas, solidified, (System.nanoTime() - started) / 1_000_000);
            }
        }
        return result;
    }
}
