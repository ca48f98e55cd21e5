// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.server.network;

import java.util.List;
import java.util.ArrayList;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public void send(Packet<?> packet) {
        // Only records the packet, unlike Minecraft, which sends it over the connection.
        sentPackets.add(packet);
    }
}
