// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.gui;

public class Font {
    /**
     * Flat 6 per character, unlike Minecraft's glyph widths.
     */
    public int width(String text) {
        return text.replaceAll("\u00a7.", "").length() * 6;
    }
}
