// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Targets and filter flag are ignored here, unlike Minecraft.
 */
public class PostPass {
    private final EffectInstance effect;

    public PostPass(ResourceProvider resourceProvider, String name, RenderTarget inTarget, RenderTarget outTarget, boolean useLinearFilter) throws IOException {
        this.effect = new EffectInstance(resourceProvider, name);
    }

    public EffectInstance getEffect() {
        return effect;
    }
}
