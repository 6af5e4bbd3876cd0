package dev.galvimex.lucid.atlas;

/**
 * Alpha-aware downsampling of 2x2 texel groups for building a mip chain.
 *
 * <p>A plain average mixes the stored colour of fully transparent texels into the result,
 * even though that colour is visible nowhere. Here every sample's colour is weighted by its
 * alpha, in linear light, so transparent texels do not tint the surviving pixel. A fully
 * transparent 2x2 group falls back to the plain (unweighted) average.</p>
 */
public final class MipBlend {
    /**
     * Gamma 2.2 decode table, one entry per 8-bit channel value, so the per-sample decode is a
     * single lookup.
     */
    private static final float[] POW22 = new float[256];

    static {
        for (int i = 0; i < 256; i++) POW22[i] = (float) Math.pow(i / 255.0, 2.2);
    }

    private MipBlend() {}

    /**
     * Alpha-aware 4-tap average of one 2x2 texel group, as a packed value in the same layout
     * as the inputs. Alpha is averaged in linear light and cut to 0 below 96.
     */
    public static int alphaWeighted(int c0, int c1, int c2, int c3) {
        float aLin = 0, den = 0, wr = 0, wg = 0, wb = 0, pr = 0, pg = 0, pb = 0;
        for (int c : new int[]{c0, c1, c2, c3}) {
            // Unsigned shift keeps alpha in 0..255 even when the top bit is set.
            int a = c >>> 24;
            float lr = POW22[(c >> 16) & 255], lg = POW22[(c >> 8) & 255], lb = POW22[c & 255];
            pr += lr;
            pg += lg;
            pb += lb; // plain average: the fallback when every sample is transparent
            if (a != 0) {
                aLin += POW22[a];
                // The colour weight uses stored alpha, while coverage below uses linear alpha.
                float w = a / 255f; // alpha as the RGB weight
                den += w;
                wr += lr * w;
                wg += lg * w;
                wb += lb * w;
            }
        }
        // Example: one opaque and three transparent samples give aLin 1, 0.25^(1/2.2) is about
        // 0.53, so a is 135 and survives the cutoff.
        int a = (int) (255 * Math.pow(aLin / 4f, 1 / 2.2));
        if (a < 96) a = 0; // coverage cutoff
        float r, g, b;
        // den is positive whenever at least one sample has nonzero alpha.
        if (den > 0) {
            r = wr / den;
            g = wg / den;
            b = wb / den;
        } else {
            r = pr / 4f;
            g = pg / 4f;
            b = pb / 4f;
        }
        // Alpha goes to the top byte; the three channels keep the bit positions they were read
        // from.
        return (a << 24) | (encode(r) << 16) | (encode(g) << 8) | encode(b);
    }

    private static int encode(float linear) {
        int v = (int) (255 * Math.pow(linear, 1 / 2.2));
        return v < 0 ? 0 : Math.min(255, v);
    }
}
