// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    // The meshes drawn in the current frame (the launcher clears it when a frame begins).
    public static final List<MeshData> DRAWN = new ArrayList<>();

    public static void drawWithShader(MeshData meshData) {
        // Records the mesh instead of drawing it.
        DRAWN.add(meshData);
        meshData.close();
    }
}
