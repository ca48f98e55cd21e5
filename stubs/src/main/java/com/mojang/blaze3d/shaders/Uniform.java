// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;

/**
 * Each set replaces the array at the new length, unlike Minecraft, which fills a fixed-size
 * buffer.
 */
public class Uniform extends AbstractUniform {
    private float[] floats = new float[0];
    private int[] ints = new int[0];

    public FloatBuffer getFloatBuffer() {
        return FloatBuffer.wrap(floats);
    }

    public IntBuffer getIntBuffer() {
        return IntBuffer.wrap(ints);
    }

    @Override
    public void set(float x) {
        floats = new float[] {x};
    }

    @Override
    public void set(float x, float y) {
        floats = new float[] {x, y};
    }

    @Override
    public void set(float x, float y, float z) {
        floats = new float[] {x, y, z};
    }

    @Override
    public void set(int x) {
        ints = new int[] {x};
    }

    @Override
    public void set(float[] values) {
        floats = values.clone();
    }

    @Override
    public void set(Matrix4f matrix) {
        floats = matrix.get(new float[16]);
    }
}
