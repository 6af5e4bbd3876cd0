// Stand-in for the game's ClientPacketListener: no server runs the commands.
package net.minecraft.client.multiplayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    public void sendCommand(String command) {
        LOGGER.info("Command sent (no server runs it here): /{}", command);
    }
}
