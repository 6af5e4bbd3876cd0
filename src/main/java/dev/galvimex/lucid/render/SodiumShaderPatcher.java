/*
 * Rewrites the source of Sodium's opaque block layer fragment shader. The first
 * texture(u_BlockTex, v_TexCoord[, bias]) call becomes a lucid_sampleAtlas call, and a
 * u_LucidBounds uniform plus the contents of atlas.glsl are inserted before main(). It returns
 * null for any other shader or when a step fails. Failures share one warning flag, and
 * patchedCount counts successful rewrites.
 */
package dev.galvimex.lucid.render;

import dev.galvimex.lucid.Lucid;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class SodiumShaderPatcher {
  /**
   * Group 1 captures an optional third argument, the text up to the first closing parenthesis.
   */
  private static final Pattern ATLAS_FETCH =
      Pattern.compile("texture\\(\\s*u_BlockTex\\s*,\\s*v_TexCoord\\s*(?:,\\s*([^)]+))?\\)");
  private static String include;
  private static int patched;
  private static boolean warned;

  private SodiumShaderPatcher() {}

  @Nullable
  public static String patch(ResourceLocation name, String source) {
    if (source == null
        || !"sodium".equals(name.getNamespace())
        || !"blocks/block_layer_opaque.fsh".equals(name.getPath())) {
      return null;
    }
    Matcher fetch = ATLAS_FETCH.matcher(source);
    // Both checks run before include() is loaded, so a shader that can't be patched never triggers
    // a resource read.
    if (!fetch.find()) {
      warnOnce("its atlas fetch was not found");
      return null;
    }
    if (source.indexOf("void main") < 0) {
      warnOnce("no main() was found");
      return null;
    }
    String filter = include();
    if (filter == null) {
      return null;
    }
    // Example: "texture(u_BlockTex, v_TexCoord, 1.5 )" yields bias "1.5"; with no third argument,
    // "0.0" is used.
    String bias = fetch.group(1) != null ? fetch.group(1).trim() : "0.0";
    // quoteReplacement keeps any '$' or '\' in the bias from being read as group references.
    String replaced = fetch.replaceFirst(
        Matcher.quoteReplacement("lucid_sampleAtlas(u_BlockTex, u_LucidBounds, v_TexCoord, " + bias + ")"));
    // The filter code goes in at the start of the line holding main().
    int lineStart = replaced.lastIndexOf('\n', replaced.indexOf("void main")) + 1;
    // lineStart is found in the replaced text because the replacement shifts offsets. If main() is
    // on the first line, lastIndexOf returns -1 and the code goes in at offset 0.
    String injected = replaced.substring(0, lineStart)
        + "// ---- Lucid: bleed-free atlas filtering ----\n"
        + "uniform usampler2D u_LucidBounds;\n"
        + filter
        + "\n// ---- end Lucid ----\n"
        + replaced.substring(lineStart);
    patched++;
    return injected;
  }

  public static int patchedCount() {
    return patched;
  }

  @Nullable
  private static String include() {
    // Only a successful read is cached; after a failure the read is retried on the next call.
    if (include == null) {
      try (var in = SodiumShaderPatcher.class.getResourceAsStream("/assets/lucid/shaders/include/atlas.glsl")) {
        if (in == null) {
          warnOnce("Lucid's own atlas.glsl is missing from the jar");
          return null;
        }
        include = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        warnOnce("Lucid's atlas.glsl could not be read: " + e);
        return null;
      }
    }
    return include;
  }

  private static void warnOnce(String why) {
    // One flag covers every reason, so only the first failure is logged.
    if (!warned) {
      warned = true;
      Lucid.LOGGER.warn("[Lucid] Sodium's terrain shader was not patched because {}; filtering stays off under Sodium.", why);
    }
  }
}
