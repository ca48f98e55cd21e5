/*
 * After RenderEvents.render returns, draws every active TLE from TleManager during the
 * after-particles stage only. Sprites and jets are drawn as camera-facing billboards, and elves as
 * flat horizontal squares at half opacity. Blend, depth and cull state is set once before the loop
 * and restored after it. Inside the loop, each TLE gets its own texture, its own tesselated quad
 * and its own immediate draw call. TLEs beyond the clamped view distance are pulled closer and
 * shrunk, so they stay visible.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.fentezo.pmweather.cm1.tle.TleInstance;
import dev.fentezo.pmweather.cm1.tle.TleManager;
import dev.fentezo.pmweather.render.RenderEvents;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderEvents.class, remap = false)
public class RenderEventsMixin {

    @Inject(method = "render", at = @At("RETURN"))
    private static void onRender(RenderLevelStageEvent event, CallbackInfo ci) {
        // Every other render stage is skipped, so TLEs are drawn only at this one stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        var tles = TleManager.ACTIVE_TLES;
        if (tles.isEmpty()) return;

        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();

        // Depth testing stays on but depth writes are off, so translucent TLE quads don't hide
        // each other or later geometry. Culling is off so quads show from both sides.
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        
        // Use textured and colored sprite shader to render sprites with alpha blending
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);

        Tesselator tesselator = Tesselator.getInstance();
        Vec3 camPos = camera.getPosition();
        Quaternionf camRot = camera.rotation();

        for (TleInstance tle : tles) {
            // 1. Select texture
            int alpha = 255;
            String texturePath;
            if (tle.type == TleInstance.Type.SPRITE) {
                texturePath = "textures/particle/tle/tle" + tle.textureIndex + ".png";
            } else if (tle.type == TleInstance.Type.JET) {
                texturePath = "textures/particle/tle/tle_bluejet" + tle.textureIndex + ".png";
            } else {
                texturePath = "textures/particle/tle/tle_elve.png";
                alpha = 128; // 50% opacity for Elves
            }

            // Standard alpha blending for each TLE
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            ResourceLocation resource = ResourceLocation.fromNamespaceAndPath("pmweather", texturePath);
            RenderSystem.setShaderTexture(0, resource);

            // Clamp drawing distance to the client's effective render distance, shrinking far TLEs
            var mc = Minecraft.getInstance();
            // The draw distance is render distance in blocks minus 8, clamped to 16–250. At 12
            // chunks this is 192 − 8 = 184.
            float renderDistBlocks = mc.options.getEffectiveRenderDistance() * 16.0f;
            double renderDist = Math.max(16.0, Math.min(250.0, (double) renderDistBlocks - 8.0));
            double realDist = tle.position.distanceTo(camPos);

            Vec3 renderPos;
            float renderScale;
            // Worked example: a TLE 736 blocks away with renderDist 184 is placed 184 blocks out
            // along the same direction. Its scale is multiplied by sqrt(184/736) = 0.5.
            if (realDist > renderDist) {
                Vec3 dirVec = tle.position.subtract(camPos).normalize();
                renderPos = camPos.add(dirVec.scale(renderDist));
                renderScale = tle.scale * (float) Math.sqrt(renderDist / realDist);
            } else {
                renderPos = tle.position;
                renderScale = tle.scale;
            }

            float halfScale = renderScale / 2.0f;
            // Corners are built relative to the camera before the pose transform below.
            double dx = renderPos.x - camPos.x;
            double dy = renderPos.y - camPos.y;
            double dz = renderPos.z - camPos.z;

            Vector3f c0, c1, c2, c3;

            // An elve is a horizontal square at the TLE's height, centred on its x/z.
            if (tle.type == TleInstance.Type.ELVE) {
                // Elves flat plane coordinates facing up
                c0 = new Vector3f((float) (dx - halfScale), (float) dy, (float) (dz - halfScale));
                c1 = new Vector3f((float) (dx + halfScale), (float) dy, (float) (dz - halfScale));
                c2 = new Vector3f((float) (dx + halfScale), (float) dy, (float) (dz + halfScale));
                c3 = new Vector3f((float) (dx - halfScale), (float) dy, (float) (dz + halfScale));
            } else {
                // Camera-facing billboard for Sprites and Jets
                Vector3f corner0 = new Vector3f(-halfScale, -halfScale, 0).rotate(camRot);
                Vector3f corner1 = new Vector3f(halfScale, -halfScale, 0).rotate(camRot);
                Vector3f corner2 = new Vector3f(halfScale, halfScale, 0).rotate(camRot);
                Vector3f corner3 = new Vector3f(-halfScale, halfScale, 0).rotate(camRot);

                c0 = new Vector3f((float) dx, (float) dy, (float) dz).add(corner0);
                c1 = new Vector3f((float) dx, (float) dy, (float) dz).add(corner1);
                c2 = new Vector3f((float) dx, (float) dy, (float) dz).add(corner2);
                c3 = new Vector3f((float) dx, (float) dy, (float) dz).add(corner3);
            }

            // Apply the current PoseStack transformations for view rotation/translation
            Matrix4f viewMatrix = poseStack.last().pose();
            viewMatrix.transformPosition(c0);
            viewMatrix.transformPosition(c1);
            viewMatrix.transformPosition(c2);
            viewMatrix.transformPosition(c3);

            // Each TLE is built and drawn on its own, because texture and alpha change per TLE.
            BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            
            // Map vertices with texture UVs and the selected alpha
            bufferBuilder.addVertex(c0.x, c0.y, c0.z).setUv(0.0f, 1.0f).setColor(255, 255, 255, alpha);
            bufferBuilder.addVertex(c1.x, c1.y, c1.z).setUv(1.0f, 1.0f).setColor(255, 255, 255, alpha);
            bufferBuilder.addVertex(c2.x, c2.y, c2.z).setUv(1.0f, 0.0f).setColor(255, 255, 255, alpha);
            bufferBuilder.addVertex(c3.x, c3.y, c3.z).setUv(0.0f, 0.0f).setColor(255, 255, 255, alpha);

            MeshData mesh = bufferBuilder.build();
            if (mesh != null) {
                BufferUploader.drawWithShader(mesh);
            }
        }

        // Restores the state changed before the loop: cull back on, depth writes back on, blend
        // off.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
