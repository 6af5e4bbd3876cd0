/*
 * Hooks Sodium's terrain shader interface so SodiumTerrainHook sets Lucid's uniforms and bindings
 * after Sodium's state setup, and removes its sampler before Sodium resets. remap = false because
 * these are Sodium names, not Minecraft-mapped ones.
 */
package dev.galvimex.lucid.mixin.sodium;

import dev.galvimex.lucid.render.SodiumTerrainHook;

import net.caffeinemc.mods.sodium.client.render.chunk.shader.DefaultShaderInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DefaultShaderInterface.class, remap = false)
public abstract class SodiumShaderInterfaceMixin {
  /**
   * TAIL runs after Sodium's own setup, so Lucid's bindings are applied last.
   */
  @Inject(method = "setupState", at = @At("TAIL"), remap = false)
  private void lucid$afterSetupState(CallbackInfo ci) {
    SodiumTerrainHook.onSetupState();
  }

  @Inject(method = "resetState", at = @At("HEAD"), remap = false)
  private void lucid$beforeResetState(CallbackInfo ci) {
    SodiumTerrainHook.onResetState();
  }
}
