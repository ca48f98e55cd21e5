// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Nothing reads a style here (text is compared and printed plain): the with* calls keep nothing.
public final class Style {
    public static final Style EMPTY = new Style();

    public Style withColor(int rgb) {
        return this;
    }

    public Style withColor(ChatFormatting format) {
        return this;
    }

    public Style withBold(Boolean v) {
        return this;
    }

    public Style withUnderlined(Boolean v) {
        return this;
    }

    public Style withClickEvent(ClickEvent event) {
        return this;
    }
}
