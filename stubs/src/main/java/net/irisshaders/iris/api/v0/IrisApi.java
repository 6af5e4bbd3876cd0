// Stand-in for Iris's API: a shader pack is in use when -Dstandin.shaderPack=true.
package net.irisshaders.iris.api.v0;

public interface IrisApi {
    static IrisApi getInstance() {
        return () -> Boolean.getBoolean("standin.shaderPack");
    }

    boolean isShaderPackInUse();
}
