// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * isCreative is always false here, and system messages are only listed, not shown in chat as in
 * Minecraft.
 */
public class LocalPlayer extends Player {
    public final List<Component> receivedMessages = new ArrayList<>();
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isCreative() {
        return false;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }
}
