// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client;

public class Options {
    /**
     * Fixed here, unlike Minecraft's setting-based value.
     */
    public int getEffectiveRenderDistance() {
        return 12;
    }
}
