// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * Scaled sizes return the raw size given, unlike Minecraft, which divides the framebuffer size by
 * the GUI scale.
 */
public class Window {
    private final int width;
    private final int height;
    private long window;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void openHidden() {
        if (window != 0L) return;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("GLFW window creation failed");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    public void close() {
        if (window == 0L) return;
        GL.setCapabilities(null);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
        window = 0L;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
