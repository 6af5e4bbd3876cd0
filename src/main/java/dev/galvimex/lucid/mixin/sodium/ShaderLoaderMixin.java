package dev.galvimex.lucid.mixin.sodium;

import dev.galvimex.lucid.render.SodiumShaderPatcher;

import net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sodium classes are not in the game's mappings, so remapping is off here and on the injector.
 */
@Mixin(value = ShaderLoader.class, remap = false)
public abstract class ShaderLoaderMixin {
  /** Sodium's opaque block shader gets atlas.glsl; every other source comes back as it was. */
  @Inject(method = "getShaderSource", at = @At("RETURN"), cancellable = true, remap = false)
  private static void lucid$patchTerrainShader(ResourceLocation name, CallbackInfoReturnable<String> cir) {
    String patched = SodiumShaderPatcher.patch(name, cir.getReturnValue());
    if (patched != null) {
      cir.setReturnValue(patched);
    }
  }
}
