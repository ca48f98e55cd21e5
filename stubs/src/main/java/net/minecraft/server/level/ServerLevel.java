// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return 0L;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) list.add(p);
        }
        return list;
    }

    // Sent to the players within the sound's reach (16 blocks, or 16 per unit of volume above 1) but the one given;
    // the launcher's own client plays it.
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (ServerPlayer p : players()) {
            if (p != except && p.distanceToSqr(x, y, z) <= range * range && Launcher.hasClient() && p == Launcher.player()) {
                Minecraft.getInstance().level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
            }
        }
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }
}
