// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.network.chat;

public class ClickEvent {
    /**
     * Both arguments are dropped; the real event keeps them.
     */
    public ClickEvent(Action action, String value) {
    }

    public enum Action {
        OPEN_URL
    }
}
