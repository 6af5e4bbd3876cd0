package dev.galvimex.lucid.compat;

import net.irisshaders.iris.api.v0.IrisApi;
import net.neoforged.fml.ModList;

public final class IrisCompat {
  private static Boolean irisLoaded;

  private IrisCompat() {}

  public static boolean shaderPackInUse() {
    // Cached after the first call, so a null ModList at that point leaves Iris treated as absent
    // for the rest of the session.
    if (irisLoaded == null) {
      irisLoaded = ModList.get() != null && ModList.get().isLoaded("iris");
    }
    // The short-circuit keeps Holder, and with it the Iris API, from loading when Iris is absent.
    return irisLoaded && Holder.inUse();
  }

  // Separate class so the Iris API is only loaded when Iris is present.
  private static final class Holder {
    static boolean inUse() {
      try {
        return IrisApi.getInstance().isShaderPackInUse();
      } catch (Throwable t) {
        return false;
      }
    }
  }
}
