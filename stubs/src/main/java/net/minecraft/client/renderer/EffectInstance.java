// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceProvider;

public class EffectInstance {
    private final Map<String, Uniform> uniformMap = new HashMap<>();

    public EffectInstance(ResourceProvider resourceProvider, String name) throws IOException {
    }

    // Uniforms come into being when first asked for (no program JSON is read); they are Uniforms that keep their values.
    public AbstractUniform safeGetUniform(String name) {
        return uniformMap.computeIfAbsent(name, k -> new Uniform());
    }
}
