// Stand-in for the game's ClientLevel: a flat world, chunks loaded 8 around spawn.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientLevel {
    private final BlockPos dirtPath;

    public ClientLevel(BlockPos dirtPath) {
        this.dirtPath = dirtPath;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // Ignores load; with load true the game's gives an empty chunk.
        return Math.abs(x) <= 8 && Math.abs(z) <= 8 ? new ChunkAccess(dirtPath) : null;
    }
}
