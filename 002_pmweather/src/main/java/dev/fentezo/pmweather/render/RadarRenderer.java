package dev.fentezo.pmweather.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fentezo.pmweather.block.RadarBlock;
import dev.fentezo.pmweather.block.entity.ModBlockEntities;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.util.ColorTables;
import dev.fentezo.pmweather.weather.Storm;

import java.awt.Color;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "pmweather", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RadarRenderer implements BlockEntityRenderer<BlockEntity> {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR.get(), context -> new RadarRenderer());
    }

    // Draws the radar's gates (a disc of radius one block over its top face), coloured by the block's mode.
    @Override
    public void render(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (!(blockEntity instanceof RadarBlockEntity radar) || radar.getLevel() == null) return;
        RadarBlock.Mode mode = radar.getBlockState().getValue(RadarBlock.RADAR_MODE);
        int resolution = ClientConfig.radarResolution;
        double scale = 2048.0 * (radar.hasRangeUpgrade ? 4.0 : 1.0) / resolution;
        Vec3 center = radar.getBlockPos().getCenter();
        float half = 0.5f / resolution;
        VertexConsumer consumer = buffer.getBuffer(RenderType.debugQuads());
        poseStack.pushPose();
        poseStack.translate(0.5, 1.01, 0.5);
        Matrix4f pose = poseStack.last().pose();
        for (int x = -resolution; x <= resolution; x++) {
            for (int z = -resolution; z <= resolution; z++) {
                if (x * x + z * z > resolution * resolution) continue;
                Color color = gateColor(radar, mode, new Vec3(center.x + x * scale, center.y, center.z + z * scale), x, z);
                float r = color.getRed() / 255f, g = color.getGreen() / 255f, b = color.getBlue() / 255f, a = color.getAlpha() / 255f;
                float cx = (float) x / resolution, cz = (float) z / resolution;
                consumer.addVertex(pose, cx - half, 0, cz - half).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, cx - half, 0, cz + half).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, cx + half, 0, cz + half).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, cx + half, 0, cz - half).setColor(r, g, b, a).setLight(packedLight);
            }
        }
        poseStack.popPose();
    }

    private static Color gateColor(RadarBlockEntity radar, RadarBlock.Mode mode, Vec3 sample, int x, int z) {
        float reflectivity = 0f;
        Storm strongest = null;
        for (Storm storm : radar.storms) {
            float value = storm.getRadarReflectivityReturn(radar, sample);
            if (value > reflectivity) {
                reflectivity = value;
                strongest = storm;
            }
        }
        if (mode == RadarBlock.Mode.REFLECTIVITY) return ColorTables.getReflectivity(reflectivity * 60f, Color.BLACK);
        if (strongest == null) return Color.BLACK;
        if (mode == RadarBlock.Mode.IR) return ColorTables.getIR(20f - 90f * Math.min(1f, reflectivity));
        Vec3 velocity = strongest.velocity;
        double length = Math.sqrt(x * x + z * z);
        return length == 0 ? ColorTables.getVelocity(0f) : ColorTables.getVelocity((float) ((velocity.x * x + velocity.z * z) / length * 20.0));
    }
}
