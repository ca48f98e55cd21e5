// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class EffectInstance {
    private final Map<String, Uniform> uniformMap = new HashMap<>();

    // Reads shaders/program/<name>.json (a missing one throws): its uniforms, and its programs compiled and linked on GL.
    public EffectInstance(ResourceProvider resourceProvider, String name) throws IOException {
        ResourceLocation location = ResourceLocation.parse(name);
        try (Reader reader = resourceProvider.openAsReader(location.withPath("shaders/program/" + location.getPath() + ".json"))) {
            ShaderInstance.load(resourceProvider, JsonParser.parseReader(reader).getAsJsonObject(), "shaders/program/", name, uniformMap);
        }
    }

    // A uniform that the program's JSON does not declare keeps nothing.
    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = uniformMap.get(name);
        return uniform == null ? ShaderInstance.DUMMY_UNIFORM : uniform;
    }
}
