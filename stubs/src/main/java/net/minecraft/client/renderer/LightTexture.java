// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * The lightmap here is plain grey, max(sky, block) times 17, ignoring time, gamma and dimension,
 * unlike Minecraft's.
 */
public class LightTexture {
    private final DynamicTexture lightTexture;
    private final NativeImage lightPixels;
    private boolean updateLightTexture = true;

    public LightTexture() {
        this.lightTexture = new DynamicTexture(16, 16, false);
        this.lightPixels = lightTexture.getPixels();
    }

    public void tick() {
        this.updateLightTexture = true;
    }

    public void updateLightTexture(float partialTicks) {
        if (this.updateLightTexture) {
            this.updateLightTexture = false;
            for (int sky = 0; sky < 16; sky++) {
                for (int block = 0; block < 16; block++) {
                    int v = Math.max(sky, block) * 17;
                    this.lightPixels.setPixelRGBA(block, sky, 0xFF000000 | v << 16 | v << 8 | v);
                }
            }
            this.lightTexture.upload();
        }
    }
}
