// Stand-in for the game's ChunkAccess: dirt below y 64, air above, one optional dirt path.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    private final BlockPos dirtPath;

    public ChunkAccess(BlockPos dirtPath) {
        this.dirtPath = dirtPath;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (pos.equals(dirtPath)) {
            return Blocks.DIRT_PATH.defaultBlockState();
        }
        return (pos.getY() < 64 ? Blocks.DIRT : Blocks.AIR).defaultBlockState();
    }
}
