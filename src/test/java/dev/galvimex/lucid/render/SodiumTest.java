/*
 * Tries SodiumShaderPatcher on Sodium's real shader setup and on hand-written source. The first
 * test builds Sodium's renderer after stitching an atlas and checks the uniforms, textures and
 * sampler the patched program gets per draw. The second checks which sources the patcher rewrites,
 * which it leaves alone and which it warns about.
 */
package dev.galvimex.lucid.render;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL33C.*;

import dev.galvimex.lucid.HostAccess;
import dev.galvimex.lucid.LucidConfig;
import dev.galvimex.lucid.atlas.SpriteBoundsTable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.DefaultShaderInterface;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Runs in its own JVM with sodium present (see mod/pom.xml). */
class SodiumTest {
    private static final ResourceLocation OPAQUE = ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.fsh");

    @Test
    void patchedProgramGetsUniformsBoundsTableAndSamplerPerDraw() throws Exception {
        HostAccess.stitch(4, HostAccess.sprite("even", 16, 16, 16, (x, y) -> -1));
        // Building SodiumWorldRenderer loads the opaque shader through ShaderLoader, so exactly
        // one more patch is counted.
        int patched = SodiumShaderPatcher.patchedCount();
        DefaultShaderInterface shader = new SodiumWorldRenderer().shaderInterface;
        assertEquals(patched + 1, SodiumShaderPatcher.patchedCount());
        glUseProgram(shader.program);
        // setupState must put the mode, the bounds table on unit 4 and a sampler object on unit 0;
        // resetState must take the sampler off again.
        shader.setupState();
        assertEquals(LucidConfig.get().taps(), glGetUniformi(shader.program, glGetUniformLocation(shader.program, "LucidMode")));
        assertEquals(4, glGetUniformi(shader.program, glGetUniformLocation(shader.program, "u_LucidBounds")));
        glActiveTexture(GL_TEXTURE4);
        assertEquals(SpriteBoundsTable.textureId(), glGetInteger(GL_TEXTURE_BINDING_2D));
        glActiveTexture(GL_TEXTURE0);
        assertNotEquals(0, glGetInteger(GL_SAMPLER_BINDING));
        shader.resetState();
        assertEquals(0, glGetInteger(GL_SAMPLER_BINDING));
        glUseProgram(0);
        assertEquals(GL_NO_ERROR, glGetError());
    }

    @Test
    void patcherRewritesOnlyTheOpaqueAtlasFetch() {
        String plain = "void main() {\n    color = texture(u_BlockTex, v_TexCoord);\n}\n";
        // The translucent shader is not a target and gets null.
        assertNull(SodiumShaderPatcher.patch(ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_translucent.fsh"), plain));
        assertTrue(SodiumShaderPatcher.patch(OPAQUE, plain).contains("lucid_sampleAtlas(u_BlockTex, u_LucidBounds, v_TexCoord, 0.0)"));
        String biased = plain.replace("v_TexCoord)", "v_TexCoord, u_Bias)");
        // A fetch that already passes a bias keeps it rather than 0.0.
        assertTrue(SodiumShaderPatcher.patch(OPAQUE, biased).contains("v_TexCoord, u_Bias)"));
        String noFetch = plain.replace("u_BlockTex", "u_OtherTex");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured to count the warning text.
        System.setErr(new PrintStream(log, true));
        try {
            assertNull(SodiumShaderPatcher.patch(OPAQUE, noFetch), "no atlas fetch");
            assertNull(SodiumShaderPatcher.patch(OPAQUE, noFetch));
        } finally {
            System.setErr(err);
        }
        // Splitting on the phrase gives two pieces only if it appears once, so two failed patches
        // warn a single time.
        assertEquals(2, log.toString().split("was not patched").length, "warned once: " + log);
    }
}
