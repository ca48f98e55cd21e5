// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;

// The built vertices: positions and packed ARGB colours.
public class MeshData implements AutoCloseable {
    private final DrawState drawState;
    private final List<Vector3f> positions;
    private final List<Integer> colors;

    public MeshData(DrawState drawState, List<Vector3f> positions, List<Integer> colors) {
        this.drawState = drawState;
        this.positions = positions;
        this.colors = colors;
    }

    public DrawState drawState() {
        return drawState;
    }

    public List<Vector3f> positions() {
        return positions;
    }

    public List<Integer> colors() {
        return colors;
    }

    /**
     * Nothing to free here; Minecraft releases its native buffers.
     */
    @Override
    public void close() {
    }

    public record DrawState(VertexFormat format, int vertexCount) {
    }
}
