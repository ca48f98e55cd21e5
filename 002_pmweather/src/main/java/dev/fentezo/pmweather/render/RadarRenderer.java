/*
 * Registers a block entity renderer for the radar block entity type on the client. The renderer's
 * own render method draws nothing.
 */
package dev.fentezo.pmweather.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fentezo.pmweather.block.entity.ModBlockEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * RegisterRenderers is a mod-bus event, so this class subscribes on the MOD bus, and only on the
 * client dist.
 */
@EventBusSubscriber(modid = "pmweather", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RadarRenderer implements BlockEntityRenderer<BlockEntity> {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The factory ignores the context and returns a new, stateless renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR.get(), context -> new RadarRenderer());
    }

    // The radar display is drawn by RadarRendererMixin (pmweathercm1), which cancels this method for every radar in a level.
    @Override
    public void render(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
    }
}
