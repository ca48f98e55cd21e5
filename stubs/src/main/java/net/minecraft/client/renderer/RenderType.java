// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's, these render types carry only a name, with no render state.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType get(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType debugQuads() {
        return get("debug_quads");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return get("entity_cutout_no_cull[" + texture + "]");
    }

    @Override
    public String toString() {
        return name;
    }
}
