/*
 * Draws one lightning bolt as a chain of 24 additive-blended ribbons, rebuilt each frame from a
 * seed so the same seed gives the same jagged shape every frame. render switches GL state, fills
 * one buffer with two crossed quads per segment through quad, draws it, and then resets the blend
 * function, culling and blending. Vertices are placed relative to the camera, so the bolt stays
 * fixed in the world as the camera moves.
 */
package dev.fentezo.pmweather.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

public class CustomLightningRenderer {
    public static final double CLOUD_BASE = 200.0;
    public static final int SEGMENTS = 24;

    // Draws a jagged bolt from the strike point up to the cloud base; the seed fixes its shape.
    public static void render(Vec3 position, long seed, Camera camera, Color color) {
        Random random = new Random(seed);
        Vec3 cam = camera.getPosition();
        // The height to the cloud base is clamped to at least 16 blocks and then split into 24
        // rises. For example, a strike at y 64 gives (200 - 64) / 24 ≈ 5.67 per segment, and a
        // strike at y 190 gives 16 / 24 ≈ 0.67.
        double step = Math.max(16.0, CLOUD_BASE - position.y) / SEGMENTS;
        float r = color.getRed() / 255f, g = color.getGreen() / 255f, b = color.getBlue() / 255f, a = color.getAlpha() / 255f;
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Vec3 from = position.subtract(cam);
        for (int i = 0; i < SEGMENTS; i++) {
            // Each segment rises exactly one step and drifts by up to half a step in x and z. The
            // drift comes from the seeded Random, so reusing the seed repeats it.
            Vec3 to = from.add((random.nextDouble() - 0.5) * step, step, (random.nextDouble() - 0.5) * step);
            // Width tapers with height, from 0.6 at the strike point to 0.6 × (1 - 0.5 × 23/24) ≈
            // 0.31 on the last segment.
            float w = 0.6f * (1f - 0.5f * i / SEGMENTS);
            // Two ribbons per segment, one spread along x and one along z, cross each other so the
            // bolt has width from any horizontal view. Culling is off so both faces of each ribbon
            // show.
            quad(buffer, from, to, w, 0, r, g, b, a);
            quad(buffer, from, to, 0, w, r, g, b, a);
            from = to;
        }
        MeshData mesh = buffer.build();
        // A null mesh is skipped rather than drawn.
        if (mesh != null) BufferUploader.drawWithShader(mesh);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Builds a ribbon between the two points, offset by ±(dx, dz) at both ends. The vertices go
     * from-minus, from-plus, to-plus, to-minus, which keeps the QUADS winding consistent.
     */
    private static void quad(BufferBuilder buffer, Vec3 from, Vec3 to, float dx, float dz, float r, float g, float b, float a) {
        buffer.addVertex((float) from.x - dx, (float) from.y, (float) from.z - dz).setColor(r, g, b, a);
        buffer.addVertex((float) from.x + dx, (float) from.y, (float) from.z + dz).setColor(r, g, b, a);
        buffer.addVertex((float) to.x + dx, (float) to.y, (float) to.z + dz).setColor(r, g, b, a);
        buffer.addVertex((float) to.x - dx, (float) to.y, (float) to.z - dz).setColor(r, g, b, a);
    }
}
