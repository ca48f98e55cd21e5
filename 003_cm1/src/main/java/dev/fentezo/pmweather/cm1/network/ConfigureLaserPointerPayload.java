/*
 * Carries laser pointer settings: a hand, a power, RGB colour components and an on/off flag. On
 * receipt it writes them onto the laser pointer held in that hand by the packet context's player.
 * The work runs on the main thread through enqueueWork. Nothing happens if there is no player or
 * the item in that hand is not a laser pointer.
 */
package dev.fentezo.pmweather.cm1.network;

import dev.fentezo.pmweather.cm1.item.LaserPointerItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ConfigureLaserPointerPayload(int handOrdinal, float power, float r, float g, float b, boolean active) implements CustomPacketPayload {
    public static final Type<ConfigureLaserPointerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "configure_laser_pointer"));

    /**
     * The field order here fixes the wire order and must match the record's constructor
     * parameters.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfigureLaserPointerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ConfigureLaserPointerPayload::handOrdinal,
            ByteBufCodecs.FLOAT, ConfigureLaserPointerPayload::power,
            ByteBufCodecs.FLOAT, ConfigureLaserPointerPayload::r,
            ByteBufCodecs.FLOAT, ConfigureLaserPointerPayload::g,
            ByteBufCodecs.FLOAT, ConfigureLaserPointerPayload::b,
            ByteBufCodecs.BOOL, ConfigureLaserPointerPayload::active,
            ConfigureLaserPointerPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfigureLaserPointerPayload payload, IPayloadContext context) {
        // enqueueWork moves the item changes onto the main game thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player != null) {
                // 1 selects the off hand. Every other value, including 0 or an out-of-range
                // number, selects the main hand.
                InteractionHand hand = payload.handOrdinal() == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack stack = player.getItemInHand(hand);
                // The values are passed to the item's setters as received, with no clamping here.
                if (stack.getItem() instanceof LaserPointerItem) {
                    LaserPointerItem.setPower(stack, payload.power());
                    LaserPointerItem.setColor(stack, payload.r(), payload.g(), payload.b());
                    LaserPointerItem.setActive(stack, payload.active());
                }
            }
        });
    }
}
