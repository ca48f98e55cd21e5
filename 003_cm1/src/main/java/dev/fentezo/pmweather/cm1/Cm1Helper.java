/*
 * Loads named CM1 simulations in the background, samples their half-resolution wind grids into
 * world-space vectors, and uploads each frame's cloud and precipitation volume to a 3D OpenGL
 * texture on first use. Loaded data is cached in a map guarded by its own monitor. A concurrent
 * set of in-flight names stops a second load of the same name from being queued.
 * getOrLoadSimulation returns null until the background load finishes, so callers keep calling it
 * until data appears. Texture creation inflates the frame's compressed bytes once, then drops them
 * and keeps only the texture id on the frame.
 */
package dev.fentezo.pmweather.cm1;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL30;

public class Cm1Helper {
    public static final Object RENDER_LOCK = new Object();
    /**
     * HashMap is not thread-safe, so every access synchronizes on the map itself; the async loader
     * writes here while game threads read.
     */
    private static final Map<String, Cm1Data> loadedSimulations = new HashMap<>();
    /**
     * Names whose load is currently queued or running; removed on every exit path of the loader
     * task.
     */
    private static final Set<String> loadingSimulations = ConcurrentHashMap.newKeySet();

    /**
     * Returns cached data, or null while the simulation is missing or loading; the first miss
     * schedules Cm1Loader.load on the common ForkJoin pool. A failed or missing load caches
     * nothing, so a later call tries again.
     */
    public static Cm1Data getOrLoadSimulation(String name) {
        synchronized (loadedSimulations) {
            if (loadedSimulations.containsKey(name)) {
                return loadedSimulations.get(name);
            }
        }
        
        if (loadingSimulations.contains(name)) {
            return null; 
        }

        loadingSimulations.add(name);
        CompletableFuture.runAsync(() -> {
            // Relative path, resolved against the process working directory.
            File cm1Dir = new File("config/pmweather/simulations");
            File simFile = new File(cm1Dir, name + ".pmw");
            if (!simFile.exists()) {
                System.err.println("[PMWeather-CM1] Simulation file not found at " + simFile.getAbsolutePath());
                loadingSimulations.remove(name);
                return;
            }
            try {
                System.out.println("[PMWeather-CM1] Loading simulation: " + name + " (" + simFile.length() + " bytes)");
                long startTime = System.currentTimeMillis();
                Cm1Data data = Cm1Loader.load(simFile);
                long duration = System.currentTimeMillis() - startTime;
                if (data != null) {
                    data.name = name;
                    synchronized (loadedSimulations) {
                        loadedSimulations.put(name, data);
                    }
                    System.out.println("[PMWeather-CM1] Simulation " + name + " loaded in " + duration + " ms");
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[PMWeather-CM1] Failed to load simulation: " + name);
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so a name is never left marked as loading.
                loadingSimulations.remove(name);
            }
        });
        return null; // Simulation not ready yet
    }

    /**
     * Shorthand for a tightly packed single-channel grid: stride 1, offset 0.
     */
    public static float sampleGrid(byte[] grid, int nx, int ny, int nz, float u, float v, float w, boolean signed) {
        return sampleGrid(grid, nx, ny, nz, u, v, w, signed, 1, 0);
    }

    /**
     * Nearest-neighbour lookup: each coordinate is clamped to [0,1], scaled to the last index and
     * rounded. For example, u = 0.5 with nx = 64 gives 0.5 × 63 = 31.5, which rounds to x = 32.
     */
    public static float sampleGrid(byte[] grid, int nx, int ny, int nz, float u, float v, float w, boolean signed, int stride, int offset) {
        u = Math.max(0f, Math.min(1f, u));
        v = Math.max(0f, Math.min(1f, v));
        w = Math.max(0f, Math.min(1f, w));

        int x = Math.min(Math.max(Math.round(u * (nx - 1)), 0), nx - 1);
        int y = Math.min(Math.max(Math.round(v * (ny - 1)), 0), ny - 1);
        int z = Math.min(Math.max(Math.round(w * (nz - 1)), 0), nz - 1);

        return getVal(grid, x, y, z, nx, ny, signed, stride, offset);
    }

    private static float getVal(byte[] grid, int x, int y, int z, int nx, int ny, boolean signed, int stride, int offset) {
        // Layout is x fastest, then y, then z; stride and offset select one channel of interleaved
        // data. For example, x=1, y=2, z=3, nx=4, ny=5, stride 2, offset 1 gives (60+8+1)×2+1 =
        // 139.
        int idx = (z * (ny * nx) + y * nx + x) * stride + offset;
        byte b = grid[idx];
        // Signed grids yield -128..127; unsigned ones are masked to 0..255.
        if (signed) return (float) b;
        return (float) (b & 0xFF);
    }

    /**
     * Sample the wind vector from CM1 simulation data at a normalized position.
     */
    public static Vec3 getWindVector(Cm1Data data, int keyframe, float lerpFactor, float u, float v, float w, double stormHeading) {
        if (data == null || data.frames == null || keyframe >= data.frames.length) return Vec3.ZERO;
        
        // Non-finite inputs are zeroed so that no NaN reaches the sampled or rotated result.
        if (Float.isNaN(lerpFactor) || Float.isInfinite(lerpFactor)) lerpFactor = 0f;
        if (Double.isNaN(stormHeading) || Double.isInfinite(stormHeading)) stormHeading = 0.0;
        if (Float.isNaN(u) || Float.isInfinite(u)) u = 0f;
        if (Float.isNaN(v) || Float.isInfinite(v)) v = 0f;
        if (Float.isNaN(w) || Float.isInfinite(w)) w = 0f;

        Cm1Data.Frame f0 = data.frames[keyframe];
        // The next frame is clamped, so the last keyframe blends with itself.
        Cm1Data.Frame f1 = data.frames[Math.min(keyframe + 1, data.frames.length - 1)];

        // Wind grids hold half the resolution on each axis, matching the sizes Cm1Loader reads.
        int nx = data.nx / 2;
        int ny = data.ny / 2;
        int nz = data.nz / 2;

        // Wind samples are signed bytes
        float u0 = sampleGrid(f0.windU, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;
        float v0 = sampleGrid(f0.windV, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;
        float w0 = sampleGrid(f0.windW, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;

        float u1 = sampleGrid(f1.windU, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;
        float v1 = sampleGrid(f1.windV, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;
        float w1 = sampleGrid(f1.windW, nx, ny, nz, u, v, w, true) / 127f * data.maxWind;

        // Linear blend between keyframes: lerpFactor 0 gives frame f0 and 1 gives frame f1; the
        // factor is not clamped.
        double px = u0 * (1f - lerpFactor) + u1 * lerpFactor;
        double py = -(v0 * (1f - lerpFactor) + v1 * lerpFactor); 
        double pz = w0 * (1f - lerpFactor) + w1 * lerpFactor;

        // The horizontal pair (px, py) is rotated by the heading in degrees, and w becomes the Y
        // component. At 90°, cos is 0 and sin is 1, so (px=10, py=0) becomes rx=0, rz=10.
        double theta = Math.toRadians(stormHeading);
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        
        double rx = px * cos - py * sin;
        double rz = px * sin + py * cos;

        // Final safety check
        if (Double.isNaN(rx) || Double.isInfinite(rx) || 
            Double.isNaN(pz) || Double.isInfinite(pz) ||
            Double.isNaN(rz) || Double.isInfinite(rz)) {
            return Vec3.ZERO;
        }

        return new Vec3(rx, pz, rz);
    }

    /**
     * Synchronized on the class and must run on a thread with a current GL context. Returns the
     * cached texture id, or 0 when there is no data, the index is too large or decompression
     * fails.
     */
    public static synchronized int getOrCreate3dTexture(Cm1Data data, int frameIdx) {
        if (data == null || data.frames == null || frameIdx >= data.frames.length) return 0;
        Cm1Data.Frame frame = data.frames[frameIdx];
        // Any id other than -1 means the frame was already uploaded.
        if (frame.textureId != -1) return frame.textureId;

        if (frame.compressedCloudsPrecip == null) return 0;

        // Two bytes per voxel at full resolution for the RG8 texture; 100×100×100 voxels need
        // 2,000,000 bytes.
        int size = data.nx * data.ny * data.nz;
        byte[] decompressed = new byte[size * 2];
        Inflater inflater = new Inflater();
        inflater.setInput(frame.compressedCloudsPrecip);
        try {
            inflater.inflate(decompressed);
        } catch (DataFormatException e) {
            System.err.println("[PMWeather-CM1] Failed to decompress frame " + frameIdx + ": " + e.getMessage());
            // The Inflater holds native memory, so end() is called on both the error and the
            // success path.
            inflater.end();
            return 0;
        }
        inflater.end();

        // After this the texture is the only copy; the textureId check above keeps this path from
        // running again.
        frame.compressedCloudsPrecip = null;

        // The caller's active texture unit is saved here and restored after the upload.
        int activeTex = GL30.glGetInteger(GL30.GL_ACTIVE_TEXTURE);
        GL30.glActiveTexture(GL30.GL_TEXTURE0);
        int tex = GL30.glGenTextures();
        GL30.glBindTexture(GL30.GL_TEXTURE_3D, tex);
        GL30.glTexParameteri(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_LINEAR);
        GL30.glTexParameteri(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_LINEAR);
        GL30.glTexParameteri(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_WRAP_R, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameterfv(GL30.GL_TEXTURE_3D, GL30.GL_TEXTURE_BORDER_COLOR, new float[]{0, 0, 0, 0});

        // LWJGL passes buffers to native code, so the buffer must be direct; flip sets position 0
        // and the limit to the data length.
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 2);
        buffer.put(decompressed);
        buffer.flip();

        // Rows of nx×2 bytes need not be 4-byte aligned, so alignment 1 is used for the upload and
        // then put back to the default of 4.
        GL30.glPixelStorei(GL30.GL_UNPACK_ALIGNMENT, 1);
        GL30.glTexImage3D(GL30.GL_TEXTURE_3D, 0, GL30.GL_RG8, data.nx, data.ny, data.nz, 0, GL30.GL_RG, GL30.GL_UNSIGNED_BYTE, buffer);
        GL30.glPixelStorei(GL30.GL_UNPACK_ALIGNMENT, 4);
        GL30.glActiveTexture(activeTex);

        frame.textureId = tex;
        return tex;
    }
}
