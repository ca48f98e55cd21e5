// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        // A new list on each call, unlike Minecraft, which returns its live player list.
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) list.addAll(level.players());
        return list;
    }
}
