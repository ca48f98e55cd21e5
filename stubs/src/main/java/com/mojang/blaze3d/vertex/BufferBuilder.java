// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/**
 * Keeps only positions and colours, unlike Minecraft, which also stores the texture, light and
 * normal data a format asks for.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private final List<Vector3f> positions = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    public BufferBuilder(VertexFormat format) {
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        colors.add(-1);
        return this;
    }

    // Colour of the last vertex, packed ARGB.
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        colors.set(colors.size() - 1, (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255);
        return this;
    }

    public MeshData build() {
        return positions.isEmpty() ? null : new MeshData(new MeshData.DrawState(format, positions.size()), List.copyOf(positions), List.copyOf(colors));
    }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
