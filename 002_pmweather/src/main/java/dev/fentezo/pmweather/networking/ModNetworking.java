/*
 * Builds one SimpleChannel and registers three message types, each with an encoder, a decoder and
 * a handler run on the main thread; register must run before any packet is sent. The helpers send
 * weather NBT to one player, or to every player in a level within a range. The client handler
 * passes WeatherData packets to the current client weather handler.
 */
package dev.fentezo.pmweather.networking;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** PMWeather's channel: the config packets and the NBT packets ("WeatherData") that carry the weather to clients. */
public class ModNetworking {
    private static final String VERSION = "1";
    /**
     * Both sides must report version 1; a peer with a different version is rejected.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(PMWeather.MODID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    public static void register() {
        // Ids 0, 1 and 2 identify the message types on the wire, so both sides must register them
        // with these ids.
        INSTANCE.messageBuilder(PacketUpdateServerConfig.class, 0).encoder(PacketUpdateServerConfig::write)
                .decoder(PacketUpdateServerConfig::new).consumerMainThread(PacketUpdateServerConfig::handle).add();
        INSTANCE.messageBuilder(PacketSyncServerConfigToClient.class, 1).encoder(PacketSyncServerConfigToClient::write)
                .decoder(PacketSyncServerConfigToClient::new).consumerMainThread(PacketSyncServerConfigToClient::handle).add();
        INSTANCE.messageBuilder(PacketNBTFromServer.class, 2).encoder(PacketNBTFromServer::write)
                .decoder(PacketNBTFromServer::new).consumerMainThread(PacketNBTFromServer::handle).add();
    }

    public static void sendToServer(Object msg) {
        INSTANCE.sendToServer(msg);
    }

    public static void serverSendToClient(CompoundTag tag, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new PacketNBTFromServer(tag));
    }

    public static void serverSendToClientNear(CompoundTag tag, Vec3 pos, double range, ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            // Compares squared distances to skip a square root: a range of 64 becomes 4096, which
            // still means 64 blocks.
            if (player.position().distanceToSqr(pos) <= range * range) serverSendToClient(tag, player);
        }
    }

    public record PacketNBTFromServer(CompoundTag tag) {
        public PacketNBTFromServer(FriendlyByteBuf buf) {
            this(buf.readNbt());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeNbt(tag);
        }

        public static void handle(PacketNBTFromServer msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // Tags with any other command, or tags that arrive while no client handler exists,
                // are dropped.
                if ("WeatherData".equals(msg.tag().getString("packetCommand"))
                        && GameBusClientEvents.weatherHandler instanceof WeatherHandlerClient handler) {
                    handler.nbtSyncFromServer(msg.tag());
                }
            });
            // Marked handled at once; the work itself runs later from the queue.
            context.setPacketHandled(true);
        }
    }
}
