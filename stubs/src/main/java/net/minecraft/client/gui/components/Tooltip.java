// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    /**
     * Message ignored, unlike Minecraft's tooltip.
     */
    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
