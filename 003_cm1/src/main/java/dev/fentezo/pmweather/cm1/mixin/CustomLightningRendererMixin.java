/*
 * Replaces the default lightning render with a generated bolt when the client weather handler
 * holds a live Lightning within 2 blocks of the requested position. The bolt's world-space nodes
 * come from LightningChannelGenerator and are shifted to be relative to the strike point. They are
 * then drawn as two chains of open box segments, a wide tinted halo and a thin white core, in one
 * additively blended quad batch. A missing player, level, camera or position, or no matching
 * lightning, returns without cancelling, so the original render runs; a strike at or above y 160,
 * or an empty bolt, cancels it with nothing drawn.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.fentezo.pmweather.cm1.lightning.LightningChannelGenerator;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.render.CustomLightningRenderer;
import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CustomLightningRenderer.class, remap = false)
public class CustomLightningRendererMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private static void onRender(Vec3 position, long seed, Camera camera, Color color, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || camera == null || position == null || mc.level == null) {
            return;
        }

        // Skip rendering entirely if at or above 160
        if (position.y >= 160.0) {
            ci.cancel();
            return;
        }

        // Find matching lightning object
        WeatherHandlerClient wh = GameBusClientEvents.weatherHandler instanceof WeatherHandlerClient w ? w : null;
        // A handler of any other type is treated the same as a missing one, and the default render
        // proceeds.
        if (wh == null || wh.lightnings == null) {
            return; // Allow default rendering
        }

        Lightning targetLightning = null;
        // The loop takes the first live match in list order, so when two strikes lie within 2
        // blocks of the position, the earlier one in the list drives the bolt.
        for (Lightning l : wh.lightnings) {
            if (l != null && !l.dead && l.position != null) {
                if (l.position.distanceToSqr(position) < 4.0) { // within 2 blocks
                    targetLightning = l;
                    break;
                }
            }
        }

        if (targetLightning == null) {
            return; // Allow default rendering
        }

        // Generate the bolt path
        LightningChannelGenerator.BoltData bolt = LightningChannelGenerator.generateBolt(targetLightning, wh);
        if (bolt == null || bolt.worldNodes == null || bolt.worldNodes.isEmpty()) {
            ci.cancel(); // nothing to draw, suppress default rendering too
            return;
        }

        float flickerAlpha = bolt.flickerAlpha;

        // Translate worldNodes (absolute world space) to local render coordinates
        // such that the strike position becomes the local origin (0, 0, 0)
        Vec3 camPos = camera.getPosition();
        Vec3 relStrikePos = position.subtract(camPos);

        List<Vec3> activePathLocal = new ArrayList<>();
        for (Vec3 worldN : bolt.worldNodes) {
            // Each node is stored as an offset from the strike. Combined with the translation by
            // relStrikePos, every node lands at its world position minus the camera position, and
            // the numbers stay small before addQuad casts them to float.
            activePathLocal.add(worldN.subtract(position));
        }

        // Push matrix transform
        Matrix4fStack matrixStack = RenderSystem.getModelViewStack();
        // This push must be matched by the pop after drawing. applyModelViewMatrix copies the
        // stack into the matrix the shader uses, so it has to follow both the translate and the
        // pop.
        matrixStack.pushMatrix();
        matrixStack.translate((float) relStrikePos.x, (float) relStrikePos.y, (float) relStrikePos.z);
        RenderSystem.applyModelViewMatrix();

        // Additive blending with depth testing
        RenderSystem.enableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // SRC_ALPHA with ONE adds each fragment's color, scaled by its alpha, onto what is already
        // in the framebuffer instead of replacing it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        Tesselator tesselator = Tesselator.getInstance();

        float distToCam = (float) camera.getPosition().distanceTo(position);
        // Worked values: a camera 700 blocks away gives 2.0; 100 blocks gives 0.29, which is
        // raised to 0.6; 1000 blocks gives 2.86, which is capped at 2.5.
        float widthScale = Math.max(0.6f, Math.min(2.5f, distToCam / 350.0f)); // scale thickness to compensate for camera distance

        float baseR = color != null ? color.getRed() / 255.0f : 0.7f; // default bluish-white
        float baseG = color != null ? color.getGreen() / 255.0f : 0.9f;
        float baseB = color != null ? color.getBlue() / 255.0f : 1.0f;

        BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // 1. Draw outer glow/halo channel (thicker, brightened base color)
        float haloR = Math.min(1.0f, baseR * 1.5f);
        float haloG = Math.min(1.0f, baseG * 1.5f);
        float haloB = Math.min(1.0f, baseB * 1.5f);
        // The halo color is the base color raised by half and capped at 1, so 0.7 becomes 1.0 and
        // 0.4 becomes 0.6. Its alpha, like the core's, is scaled by the bolt's flickerAlpha.
        float haloA = 0.85f * flickerAlpha;
        drawChannel(buffer, activePathLocal, widthScale * 1.5f, haloR, haloG, haloB, haloA);

        // 2. Draw central core channel (thinner, pure white)
        float coreR = 1.0f, coreG = 1.0f, coreB = 1.0f;
        float coreA = 1.0f * flickerAlpha;
        // Both channels are written into the same buffer, halo first, so they are built and drawn
        // in a single call.
        drawChannel(buffer, activePathLocal, widthScale * 0.35f, coreR, coreG, coreB, coreA);

        // Render dynamic buffers
        MeshData meshData = buffer.build();
        // A null mesh is skipped, which covers the case where every segment was dropped as
        // degenerate and no vertices were written.
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Pop matrix transform
        matrixStack.popMatrix();
        // Re-applying after the pop returns later rendering to the restored model-view matrix.
        RenderSystem.applyModelViewMatrix();

        // Suppress default rendering
        ci.cancel();
    }

    /**
     * Draws a channel path as a chain of box segments between consecutive nodes
     */
    private static void drawChannel(BufferBuilder buffer, List<Vec3> nodes, float width, float r, float g, float b, float a) {
        // A path with n nodes yields n - 1 segments of 4 quads each, which is 16 vertices per
        // segment; fewer than two nodes draw nothing.
        if (nodes == null || nodes.size() < 2) return;

        for (int i = 0; i < nodes.size() - 1; i++) {
            Vec3 p1 = nodes.get(i);
            Vec3 p2 = nodes.get(i + 1);

            drawBoxSegment(buffer, p1, p2, width, r, g, b, a);
        }
    }

    /**
     * Generates a volume-filled tube segment using a square cross-section box mesh
     */
    private static void drawBoxSegment(BufferBuilder buffer, Vec3 p1, Vec3 p2, float w, float r, float g, float b, float a) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double dz = p2.z - p1.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 0.001 are skipped, so coincident nodes add no collapsed quads.
        if (len < 0.001) return;

        // 8 corners offset from the segment endpoints, no matrices
        double hw = w * 0.5;
        // Each end gets the same four corner offsets regardless of the segment's direction, so the
        // side edges run parallel to the segment. Only four side faces are emitted, and both ends
        // stay open.
        Vec3 v0 = p1.add(-hw, -hw, -hw);
        Vec3 v1 = p1.add( hw, -hw, -hw);
        Vec3 v2 = p1.add( hw,  hw,  hw);
        Vec3 v3 = p1.add(-hw,  hw,  hw);

        Vec3 v4 = p2.add(-hw, -hw, -hw);
        Vec3 v5 = p2.add( hw, -hw, -hw);
        Vec3 v6 = p2.add( hw,  hw,  hw);
        Vec3 v7 = p2.add(-hw,  hw,  hw);

        // 4 side faces
        // Bottom
        addQuad(buffer, v0, v1, v5, v4, r, g, b, a);
        // Right
        addQuad(buffer, v1, v2, v6, v5, r, g, b, a);
        // Top
        addQuad(buffer, v2, v3, v7, v6, r, g, b, a);
        // Left
        addQuad(buffer, v3, v0, v4, v7, r, g, b, a);
    }

    /**
     * Writes the four corners in the order given, each with the same color, matching the
     * POSITION_COLOR format and QUADS mode the buffer was begun with.
     */
    private static void addQuad(BufferBuilder buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float red, float green, float blue, float alpha) {
        buffer.addVertex((float) a.x, (float) a.y, (float) a.z).setColor(red, green, blue, alpha);
        buffer.addVertex((float) b.x, (float) b.y, (float) b.z).setColor(red, green, blue, alpha);
        buffer.addVertex((float) c.x, (float) c.y, (float) c.z).setColor(red, green, blue, alpha);
        buffer.addVertex((float) d.x, (float) d.y, (float) d.z).setColor(red, green, blue, alpha);
    }
}
