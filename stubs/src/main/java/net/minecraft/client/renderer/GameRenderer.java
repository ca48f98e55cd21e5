// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;

/**
 * The static position shader getters give null here, where Minecraft returns its loaded shaders.
 */
public class GameRenderer {
    public final Map<String, ShaderInstance> shaders = new HashMap<>();
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public ShaderInstance getShader(String name) {
        return shaders.get(name);
    }

    public static ShaderInstance getPositionColorShader() {
        return null;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return null;
    }
}
