// Stand-in for the game's LocalPlayer: it stands still; its commands are only logged.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;

public class LocalPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    private final BlockPos position;
    private float xRot = 10.0f;
    /**
     * Yaw is fixed: unlike the game's entities, there is no setYRot.
     */
    private final float yRot = -90.0f;

    public LocalPlayer(BlockPos position) {
        this.position = position;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
