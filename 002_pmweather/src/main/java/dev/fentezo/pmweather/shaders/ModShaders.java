/*
 * Builds the volumetric cloud post chain when shaders are registered and runs it once per frame
 * with fresh uniforms. registerShaders stores the chain in the shared static clouds field, and
 * renderShaders does nothing until a load has succeeded. Each frame the first pass's effect gets
 * the output size, camera position, time in seconds, inverted matrices and up to 16 storm records
 * packed into flat arrays. The pass list is read through the PostChainMixin accessor.
 */
package dev.fentezo.pmweather.shaders;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.mixin.PostChainMixin;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "pmweather", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModShaders {
    /**
     * Caps the storms sent per frame. Each storm takes four floats in the positions array and one
     * float in each of the stage and energy arrays.
     */
    public static final int MAX_STORMS = 16;
    /**
     * Null until the first successful load, and replaced on each later reload.
     */
    private static PostChain clouds;

    // The cloud pass renders the main target into the "clouds" target.
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        try {
            PostChain chain = new PostChain(event.getResourceProvider(), main, ResourceLocation.fromNamespaceAndPath("pmweather", "shaders/post/clouds.json"));
            // The temp target starts at the main target's size. renderShaders resizes it whenever
            // the window size changes.
            chain.addTempTarget("clouds", main.width, main.height);
            chain.addPass("pmweather:clouds", main, chain.getTempTarget("clouds"), true);
            // The old chain is closed only after the new one is fully built, so a reload that
            // throws IOException keeps the previous chain working.
            if (clouds != null) clouds.close();
            clouds = chain;
        } catch (IOException e) {
            PMWeather.LOGGER.error("Could not load the cloud shader", e);
        }
    }

    // Feeds the volumetric cloud pass (camera, matrices, time, the active storms within 32000 blocks) and runs it.
    // ModShadersMixin (pmweathercm1) captures the locals declared before the first safeGetUniform, in this order.
    public static void renderShaders(float partialTicks, Camera camera, Matrix4f projMat, Matrix4f modelMat) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;
        // Without a player, weather handler, level or loaded chain, nothing is rendered.
        if (player == null || weatherHandler == null || minecraft.level == null || clouds == null) return;
        int width = minecraft.getMainRenderTarget().width;
        int height = minecraft.getMainRenderTarget().height;
        // Comparing against the temp target means resize runs only on the frames where the window
        // size has changed.
        if (clouds.getTempTarget("clouds").width != width || clouds.getTempTarget("clouds").height != height) clouds.resize(width, height);
        // Wrapping at 2,400,000 ticks keeps the float small. The time uniform, which is this value
        // divided by 20, therefore runs 0 to 120,000 seconds and then drops back to 0.
        float gameTime = (minecraft.level.getGameTime() % 2400000L) + partialTicks;
        PostChainMixin data = (PostChainMixin) clouds;
        List<PostPass> passes = data.getPasses();
        // Only the first pass receives these uniforms.
        EffectInstance effect = passes.get(0).getEffect();
        effect.safeGetUniform("OutSize").set((float) width, (float) height);
        Vec3 camPos = camera.getPosition();
        effect.safeGetUniform("pos").set((float) camPos.x, (float) camPos.y, (float) camPos.z);
        effect.safeGetUniform("time").set(gameTime / 20.0f);
        // Each matrix is copied before invert, which inverts in place, so the caller's projection
        // and model-view matrices stay unchanged.
        effect.safeGetUniform("inverseProj").set(new Matrix4f(projMat).invert());
        effect.safeGetUniform("inverseView").set(new Matrix4f(modelMat).invert());
        float[] positions = new float[MAX_STORMS * 4];
        float[] stages = new float[MAX_STORMS];
        float[] energies = new float[MAX_STORMS];
        int count = 0;
        // Storms are taken in the handler's order. Once 16 have been accepted the rest are
        // ignored.
        for (Storm storm : weatherHandler.getStorms()) {
            if (count >= MAX_STORMS) break;
            int stage = storm.stage;
            int energy = storm.energy;
            // Only horizontal distance counts, so height does not matter for the 32,000-block
            // cut-off.
            if (Math.hypot(storm.position.x - camPos.x, storm.position.z - camPos.z) > 32000.0) continue;
            // Dead storms are skipped, and so are storms with no stage and no energy, unless they
            // are cyclones or fire whirls. Fire whirls still need wind (next line). A null
            // lastPosition means Storm.tick has not run for this instance yet.
            if (storm.dead || (stage <= 0 && energy <= 0 && !storm.is(StormTypes.CYCLONE) && !storm.is(StormTypes.FIRE_WHIRL))) continue;
            if ((storm.is(StormTypes.FIRE_WHIRL) && storm.windspeed <= 0) || storm.lastPosition == null) continue;
            // x and z are camera-relative, y stays absolute, and the fourth slot carries the
            // storm's width.
            positions[count * 4] = (float) (storm.position.x - camPos.x);
            positions[count * 4 + 1] = (float) storm.position.y;
            positions[count * 4 + 2] = (float) (storm.position.z - camPos.z);
            positions[count * 4 + 3] = (float) storm.width;
            stages[count] = stage;
            energies[count] = energy;
            count++;
        }
        // stormCount marks how many leading entries are valid. The slots after them stay zero.
        effect.safeGetUniform("stormCount").set(count);
        effect.safeGetUniform("stormPositions").set(positions);
        effect.safeGetUniform("stormStages").set(stages);
        effect.safeGetUniform("stormEnergies").set(energies);
        clouds.process(partialTicks);
    }
}
