// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4fStack;

/**
 * Every state call here does nothing, unlike Minecraft, where they set OpenGL state and the active
 * shader.
 */
public class RenderSystem {
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    public static void applyModelViewMatrix() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void depthMask(boolean flag) {
    }

    public static void depthFunc(int func) {
    }

    public static void enableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
