// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.Launcher;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        // Always 0, unlike Minecraft, which gives the world seed.
        return 0L;
    }

    // The players here are all ServerPlayers.
    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    // Players other than the one who made it hear a sound within 16 blocks per unit of volume (at least 16).
    @Override
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (ServerPlayer p : players()) {
            if (p != player && p.distanceToSqr(x, y, z) < range * range) {
                p.connection.send(new ClientboundSoundPacket(Holder.direct(sound)));
            }
        }
    }

    // The integrated client's level gets each changed block (ClientboundBlockUpdatePacket).
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = Launcher.hasClient() ? Minecraft.getInstance().level : null;
        if (client != null && client.dimension() == dimension()) client.setBlock(pos, newState, 2);
    }
}
