// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostChain {
    private final ResourceProvider resourceProvider;
    private final List<PostPass> passes = new ArrayList<>();
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();

    // Reads the chain's JSON (a missing one throws); the stand-in's targets and passes are only those that addTempTarget and addPass add.
    public PostChain(ResourceProvider resourceProvider, RenderTarget screenTarget, ResourceLocation name) throws IOException {
        this.resourceProvider = resourceProvider;
        try (Reader reader = resourceProvider.openAsReader(name)) {
            JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public void addTempTarget(String name, int width, int height) {
        customRenderTargets.put(name, new RenderTarget(width, height));
    }

    // The stand-in's temp targets are all screen-sized: they follow the screen.
    public void resize(int width, int height) {
        for (RenderTarget target : customRenderTargets.values()) {
            target.width = width;
            target.height = height;
        }
    }

    /**
     * Runs no passes here; Minecraft draws each pass in order.
     */
    public void process(float partialTicks) {
    }

    // The stand-in's targets hold no framebuffers; its passes' programs are not released.
    public void close() {
    }

    public RenderTarget getTempTarget(String name) {
        return customRenderTargets.get(name);
    }

    public PostPass addPass(String name, RenderTarget inTarget, RenderTarget outTarget, boolean useLinearFilter) throws IOException {
        PostPass pass = new PostPass(resourceProvider, name, inTarget, outTarget, useLinearFilter);
        passes.add(pass);
        return pass;
    }
}
