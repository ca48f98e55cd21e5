// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public int getPixelRGBA(int x, int y) {
        // An x past the width reads the next row; Minecraft throws.
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }
}
