/*
 * Carries a block position, an hour bitmask and an auto-launch flag, and applies them to a balloon
 * platform's schedule. The handler acts only if the position is loaded, is within the player's 4.0
 * block interaction range and holds an IBalloonPlatform. Otherwise the payload is dropped
 * silently.
 */
package dev.fentezo.pmweather.cm1.network;

import dev.fentezo.pmweather.cm1.IBalloonPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetPlatformSchedulePayload(
        BlockPos pos,
        int bitmask,
        boolean autoLaunch
) implements CustomPacketPayload {

    public static final Type<SetPlatformSchedulePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmweathercm1", "set_platform_schedule")
    );

    /**
     * The wire order is position, then bitmask, then flag, matching the record components.
     */
    public static final StreamCodec<FriendlyByteBuf, SetPlatformSchedulePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetPlatformSchedulePayload::pos,
            ByteBufCodecs.INT,
            SetPlatformSchedulePayload::bitmask,
            ByteBufCodecs.BOOL,
            SetPlatformSchedulePayload::autoLaunch,
            SetPlatformSchedulePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetPlatformSchedulePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The isLoaded check avoids reaching into unloaded chunks. canInteractWithBlock with
            // 4.0 limits changes to platforms near the sending player.
            if (context.player().level().isLoaded(payload.pos())
                    && context.player().canInteractWithBlock(payload.pos(), 4.0)) {
                BlockEntity be = context.player().level().getBlockEntity(payload.pos());
                if (be instanceof IBalloonPlatform balloonPlatform) {
                    // The bitmask is stored as received, including any bits above hour 23.
                    balloonPlatform.setScheduledHoursBitmask(payload.bitmask());
                    balloonPlatform.setAutoLaunchEnabled(payload.autoLaunch());
                    be.setChanged();
                }
            }
        });
    }
}
