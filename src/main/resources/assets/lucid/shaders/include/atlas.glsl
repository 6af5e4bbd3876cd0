// Lucid: bleed-free filtering of the block atlas, for the terrain fragment programs (vanilla ones
// import it, Sodium's gets it from SodiumShaderPatcher). No #version: valid in GLSL 150 and 330.
//
// LucidMode: 0 VANILLA (plain texture()), 1 SMOOTH (trilinear), n > 1 SHARP_nX (up to n samples).
// LucidParams: atlas width, atlas height, 1 / cell size, mip level.
// bounds holds, per cell of the atlas, the rectangle (x0, y0, x1, y1 in atlas texels) of the
// sprite covering it; every sample is clamped inside it, half a texel of the level sampled in
// from its edges, so nothing from a neighbouring sprite is ever averaged in.

uniform int LucidMode;
uniform vec4 LucidParams;

vec4 lucid_sampleAtlas(sampler2D atlas, usampler2D bounds, vec2 uv, float bias) {
    if (LucidMode <= 0) {
        return texture(atlas, uv, bias);
    }
    vec2 size = LucidParams.xy;
    vec2 texel = uv * size;
    ivec2 cell = clamp(ivec2(texel * LucidParams.z), ivec2(0), textureSize(bounds, 0) - 1);
    vec4 rect = vec4(texelFetch(bounds, cell, 0));

    // The pixel's footprint in atlas texels: SMOOTH samples once at the level of its long axis;
    // SHARP_nX takes up to n samples along the long axis at the level of the short axis (coarser
    // where n samples cannot cover the long axis).
    vec2 dx = dFdx(texel);
    vec2 dy = dFdy(texel);
    float lx = length(dx);
    float ly = length(dy);
    float major = max(lx, ly);
    float minor = max(min(lx, ly), 1e-4);
    float n = LucidMode == 1 ? 1.0 : clamp(ceil(major / minor), 1.0, float(LucidMode));
    float lod = clamp(log2(max(major / n, minor)) + bias, 0.0, LucidParams.w);

    vec2 inset = vec2(0.5 * exp2(ceil(lod)));
    vec2 center = 0.5 * (rect.xy + rect.zw);
    vec2 lo = min(rect.xy + inset, center) / size;
    vec2 hi = max(rect.zw - inset, center) / size;
    vec2 axis = (lx > ly ? dx : dy) / size;
    vec4 sum = vec4(0.0);
    int taps = int(n);
    for (int i = 0; i < taps; i++) {
        vec2 p = uv + axis * ((float(i) + 0.5) / n - 0.5);
        sum += textureLod(atlas, clamp(p, lo, hi), lod);
    }
    return sum / n;
}
