// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL20;

/**
 * Unlike Minecraft's ShaderInstance, which fails when its JSON is missing, this stub then leaves
 * the shader undeclared rather than throwing; it also ignores the vertex format, compiles sources
 * without expanding #moj_import lines, and its apply binds no program and uploads no uniforms,
 * where Minecraft's binds the program, its samplers and every uniform.
 */
public class ShaderInstance {
    static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private final boolean declared;

    // Reads shaders/core/<name>.json: its uniforms, and its vertex and fragment programs, compiled and linked on GL.
    // Vanilla core shaders have no JSON here: their uniforms come into being when first asked for.
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = "minecraft".equals(location.getNamespace()) ? location.getPath() : location.toString();
        JsonObject json;
        try (Reader reader = provider.openAsReader(location.withPath("shaders/core/" + location.getPath() + ".json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (FileNotFoundException e) {
            declared = false;
            return;
        }
        declared = true;
        load(provider, json, "shaders/core/", name, uniformMap);
    }

    // Keeps the uniforms that the JSON declares, and compiles and links its vertex and fragment programs (from the folder) on GL.
    static void load(ResourceProvider provider, JsonObject json, String folder, String name, Map<String, Uniform> uniformMap) throws IOException {
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
            uniformMap.put(uniform.getAsJsonObject().get("name").getAsString(), new Uniform());
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(provider, json.get("vertex").getAsString(), folder, ".vsh", GL20.GL_VERTEX_SHADER));
        GL20.glAttachShader(program, compile(provider, json.get("fragment").getAsString(), folder, ".fsh", GL20.GL_FRAGMENT_SHADER));
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL20.GL_FALSE) {
            throw new IOException("Couldn't link shader " + name + ": " + GL20.glGetProgramInfoLog(program));
        }
    }

    private static int compile(ResourceProvider provider, String program, String folder, String extension, int type) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        String source;
        try (BufferedReader reader = provider.openAsReader(id.withPath(folder + id.getPath() + extension))) {
            source = reader.lines().collect(Collectors.joining("\n"));
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL20.GL_FALSE) {
            throw new IOException("Couldn't compile " + program + extension + ": " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public String getName() {
        return name;
    }

    public Uniform getUniform(String name) {
        return declared ? uniformMap.get(name) : uniformMap.computeIfAbsent(name, k -> new Uniform());
    }

    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = getUniform(name);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    public void apply() {
    }
}
