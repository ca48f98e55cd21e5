/*
 * Lets the Nishita renderer take over sky drawing: at the start of every LevelRenderer.renderSky
 * call it renders when enabled, and cancels vanilla sky drawing only if that render reports
 * success.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into LevelRenderer.renderSky HEAD and draws the Nishita atmosphere
 * when it is enabled.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererSkyMixin {

    @Inject(method = "renderSky", at = @At("HEAD"), cancellable = true)
    private void pmw$onRenderSky(Matrix4f modelViewMatrix,
                                 Matrix4f projectionMatrix,
                                 float partialTick,
                                 Camera camera,
                                 boolean isFoggy,
                                 Runnable skySetup,
                                 CallbackInfo ci) {
        // When disabled, or when render returns false, vanilla sky drawing proceeds as usual.
        if (NishitaSkyRenderer.isEnabled()) {
            // Only the matrices, partial tick and camera are passed on; isFoggy and skySetup are
            // not used here.
            boolean rendered = NishitaSkyRenderer.render(modelViewMatrix, projectionMatrix, partialTick, camera);
            // if we rendered the Nishita sky, suppress the vanilla one
            if (rendered) {
                ci.cancel();
            }
        }
    }
}
