// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, null);
    private final Integer color;
    private final boolean bold;
    private final boolean underlined;
    private final ClickEvent clickEvent;

    private Style(Integer color, boolean bold, boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, underlined, clickEvent);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Style withBold(Boolean v) {
        return new Style(color, v, underlined, clickEvent);
    }

    public Style withUnderlined(Boolean v) {
        return new Style(color, bold, v, clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, underlined, event);
    }
}
