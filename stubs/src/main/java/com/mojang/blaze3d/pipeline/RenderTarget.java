// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    /**
     * No framebuffer is made here; the id stays -1.
     */
    public int frameBufferId = -1;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
