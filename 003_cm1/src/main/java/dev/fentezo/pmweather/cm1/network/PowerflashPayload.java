/*
 * Carries a world position as three doubles. On receipt it passes the coordinates to
 * PowerflashHandler.onPowerflash, queued on the main thread through enqueueWork.
 */
package dev.fentezo.pmweather.cm1.network;

import dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PowerflashPayload(double x, double y, double z) implements CustomPacketPayload {
    public static final Type<PowerflashPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "powerflash"));

    /**
     * The coordinates are encoded as three doubles in x, y, z order, matching the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, PowerflashPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            PowerflashPayload::x,
            ByteBufCodecs.DOUBLE,
            PowerflashPayload::y,
            ByteBufCodecs.DOUBLE,
            PowerflashPayload::z,
            PowerflashPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PowerflashPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The payload fields are passed straight through, with no checks in this handler.
            PowerflashHandler.onPowerflash(payload.x(), payload.y(), payload.z());
        });
    }
}
