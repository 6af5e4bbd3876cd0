/*
 * Decides at mixin-config load which terrain hook mixins apply, from whether Sodium or Embeddium
 * mod files are in the loading mod list. onLoad fills the two flags that shouldApplyMixin reads,
 * so it has to run first, and it logs the chosen mode. The remaining interface methods keep
 * Mixin's defaults.
 */
package dev.galvimex.lucid.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class LucidMixinPlugin implements IMixinConfigPlugin {
  private static final Logger LOGGER = LoggerFactory.getLogger("Lucid");
  private boolean sodium;
  private boolean sodiumFamily;

  @Override
  public void onLoad(String mixinPackage) {
    LoadingModList mods = LoadingModList.get();
    // A null LoadingModList counts as no mods, so both flags stay false and the vanilla path is
    // chosen.
    this.sodium = mods != null && mods.getModFileById("sodium") != null;
    this.sodiumFamily = sodium || (mods != null && mods.getModFileById("embeddium") != null);
    LOGGER.info("[Lucid] Terrain hooks: {}.", sodium
        ? "Sodium"
        : sodiumFamily
            ? "none (Embeddium replaces the terrain renderer)"
            : "vanilla");
  }

  @Override
  public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
    // This test comes before the LevelRendererMixin one. With only Embeddium present, sodium is
    // false and sodiumFamily is true, so both Sodium mixins and LevelRendererMixin are skipped.
    if (mixinClassName.contains(".sodium.")) {
      return sodium;
    }
    if (mixinClassName.endsWith(".LevelRendererMixin")) {
      return !sodiumFamily;
    }
    return true;
  }

  @Override
  public String getRefMapperConfig() {
    return null;
  }

  @Override
  public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

  @Override
  public List<String> getMixins() {
    return null;
  }

  @Override
  public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

  @Override
  public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
