// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniformMap = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = "minecraft".equals(location.getNamespace()) ? location.getPath() : location.toString();
    }

    public String getName() {
        return name;
    }

    // Uniforms come into being when first asked for (no shader JSON is read).
    public Uniform getUniform(String name) {
        return uniformMap.computeIfAbsent(name, k -> new Uniform());
    }

    public AbstractUniform safeGetUniform(String name) {
        return getUniform(name);
    }

    public void apply() {
    }
}
