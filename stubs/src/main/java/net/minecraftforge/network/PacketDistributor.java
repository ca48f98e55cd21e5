// Stand-in for Forge 1.20.1: only the members this project calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Launcher;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> Launcher.server().getPlayerList().getPlayers());
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> players.apply(null));
    }

    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(() -> players.apply(argument.get()));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}
