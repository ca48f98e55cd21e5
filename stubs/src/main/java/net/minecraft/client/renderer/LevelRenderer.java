// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

public class LevelRenderer {
    /**
     * Draws no sky here; only runs the fog setup.
     */
    public void renderSky(Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick, Camera camera, boolean isFoggy, Runnable skyFogSetup) {
        skyFogSetup.run();
    }
}
