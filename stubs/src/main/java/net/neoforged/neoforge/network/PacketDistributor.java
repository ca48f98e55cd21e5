// Stand-in for NeoForge 21.1: only the members this project calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /**
     * Unlike NeoForge, nothing goes over the connection; the payload is round-tripped through its
     * codec and handled at once.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, Launcher.player());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        boolean toClient = Launcher.hasClient() && player == Launcher.player();
        deliver(payload, false, toClient ? Minecraft.getInstance().player : null);
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : Launcher.server().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.find(payload.type().id(), toServer);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (receiver != null) {
            registration.handler().handle(received, () -> receiver);
        }
    }
}
