/*
 * Once per frame, at the AFTER_WEATHER level stage, runs the cloud post-processing pass and then
 * draws every lightning bolt that has not yet expired. It works only when the shared weather
 * handler is the client one.
 */
package dev.fentezo.pmweather.render;

import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.shaders.ModShaders;
import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.awt.Color;

import net.minecraft.client.Camera;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "pmweather", value = Dist.CLIENT)
public class RenderEvents {
    /**
     * A pale blue-white. The three-argument Color constructor makes it fully opaque.
     */
    public static final Color LIGHTNING_COLOR = new Color(190, 215, 255);

    // After the weather stage: the cloud pass, then the live lightning bolts.
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // All other stages return here, so the clouds and bolts are drawn only at this stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Camera camera = event.getCamera();
        ModShaders.renderShaders(event.getPartialTick().getGameTimeDeltaPartialTick(false), camera,
                event.getProjectionMatrix(), event.getModelViewMatrix());
        // The pattern match also skips the bolts when the handler is null or is not a
        // WeatherHandlerClient.
        if (GameBusClientEvents.weatherHandler instanceof WeatherHandlerClient handler) {
            for (Lightning lightning : handler.lightnings) {
                // Each lightning's fixed seed keeps its bolt the same shape on every frame of its
                // life.
                if (!lightning.dead) CustomLightningRenderer.render(lightning.position, lightning.seed, camera, LIGHTNING_COLOR);
            }
        }
    }
}
