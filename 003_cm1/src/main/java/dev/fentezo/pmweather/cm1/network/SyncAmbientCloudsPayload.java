/*
 * Carries cloud coverage, thickness and density as floats. On receipt it stores them into
 * AmbientCloudManager's static override fields on the main thread. Each packet replaces all three
 * values, so the most recent packet wins, and this handler never clears them.
 */
package dev.fentezo.pmweather.cm1.network;

import dev.fentezo.pmweather.cm1.AmbientCloudManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncAmbientCloudsPayload(float coverage, float thickness, float density) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncAmbientCloudsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("pmweathercm1", "sync_ambient_clouds")
    );

    /**
     * Three floats are encoded in coverage, thickness, density order, matching the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncAmbientCloudsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT,
            SyncAmbientCloudsPayload::coverage,
            ByteBufCodecs.FLOAT,
            SyncAmbientCloudsPayload::thickness,
            ByteBufCodecs.FLOAT,
            SyncAmbientCloudsPayload::density,
            SyncAmbientCloudsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncAmbientCloudsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The values are written without validation.
            AmbientCloudManager.overrideCoverage = payload.coverage();
            AmbientCloudManager.overrideThickness = payload.thickness();
            AmbientCloudManager.overrideDensity = payload.density();
        });
    }
}
