// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    DARK_GRAY,
    GREEN,
    RED,
    YELLOW,
    WHITE
}
