/*
 * Carries server config values to a client as one NBT compound and writes each entry into
 * ServerConfig according to its tag type.
 */
package dev.fentezo.pmweather.networking;

import dev.fentezo.pmweather.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncServerConfigToClient(CompoundTag configData) {

    public PacketSyncServerConfigToClient(FriendlyByteBuf buf) {
        this(buf.readNbt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeNbt(configData);
    }

    public static void handle(PacketSyncServerConfigToClient msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Packets from the server carry no sender, so only the client side applies the data; a
        // copy sent by a player is ignored.
        if (context.getSender() == null) context.enqueueWork(() -> apply(msg.configData()));
        context.setPacketHandled(true);
    }

    public static void apply(CompoundTag data) {
        for (String key : data.getAllKeys()) {
            // Bytes become booleans, ints and doubles are kept as they are, and lists are read as
            // string lists; other tag types are skipped.
            switch (data.getTagType(key)) {
                case Tag.TAG_BYTE -> ServerConfig.setBooleanValue(key, data.getBoolean(key));
                case Tag.TAG_INT -> ServerConfig.setIntValue(key, data.getInt(key));
                case Tag.TAG_DOUBLE -> ServerConfig.setDoubleValue(key, data.getDouble(key));
                case Tag.TAG_LIST -> {
                    List<String> values = new ArrayList<>();
                    // getList returns an empty list when the elements are not strings, so such a
                    // key is set to an empty list.
                    data.getList(key, Tag.TAG_STRING).forEach(tag -> values.add(tag.getAsString()));
                    ServerConfig.setListValue(key, values);
                }
                default -> { }
            }
        }
    }
}
