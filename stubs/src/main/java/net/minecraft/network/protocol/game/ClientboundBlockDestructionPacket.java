// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public class ClientboundBlockDestructionPacket implements Packet<Object> {
    private final int progress;

    /**
     * Ignores id and pos, unlike Minecraft, which keeps both.
     */
    public ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
