/*
 * Builds a version 2 .pmw scenario in memory and writes it under config/pmweather/simulations: a
 * little-endian header, then for each frame a 20-byte frame header, a deflated cloud block of
 * zeros and five byte grids filled from the Grid lambdas. Tests set the fields, then call write;
 * the defaults give an 8 x 8 x 4 grid over three frames.
 */
package dev.fentezo.pmweather.cm1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Deflater;

/** Writes a small .pmw scenario (the V2 format that Cm1Loader reads) into config/pmweather/simulations for the tests. */
final class Pmw {
    /**
     * Returns the byte to store for one cell of one frame; the cast in grid keeps only its low 8
     * bits, so 255 and -1 write the same byte.
     */
    interface Grid {
        int at(int frame, int x, int y, int z);
    }

    int nx = 8, ny = 8, nz = 4, frames = 3;
    float dx = 1250, dy = 1250, dz = 750, maxQ = 0.01f, maxQr = 0.01f, maxWind = 60, umove, vmove;
    float frameSeconds = 60, tornWidth, tornU, tornV;
    String tags = "";
    // dbz and cpuPrecip are full-resolution x/y (dbz) and half-resolution x/y/z (precip, winds), as the loader sizes them
    Grid dbz = (f, x, y, z) -> 0, precip = (f, x, y, z) -> 0;
    Grid windU = (f, x, y, z) -> 0, windV = (f, x, y, z) -> 0, windW = (f, x, y, z) -> 0;

    Path write(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = tags.getBytes(StandardCharsets.UTF_8);
        // The fixed header is 50 bytes: 6 of magic, 2 of version, four size shorts, eight floats
        // and the 2-byte tag length, followed by the tag bytes.
        ByteBuffer head = le(50 + tagBytes.length);
        head.put("PMWSIM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 2);
        head.putShort((short) nx).putShort((short) ny).putShort((short) nz).putShort((short) frames);
        head.putFloat(dx).putFloat(dy).putFloat(dz).putFloat(maxQ).putFloat(maxQr).putFloat(maxWind).putFloat(umove).putFloat(vmove);
        head.putShort((short) tagBytes.length).put(tagBytes);
        out.write(head.array());
        Deflater deflater = new Deflater();
        // The cloud block is nx * ny * nz two-byte values, all zero, compressed once and reused
        // for every frame; its compressed length goes into each frame header.
        deflater.setInput(new byte[nx * ny * nz * 2]);
        deflater.finish();
        byte[] clouds = new byte[nx * ny * nz * 2 + 64];
        int cloudsLen = deflater.deflate(clouds);
        for (int f = 0; f < frames; f++) {
            out.write(le(20).putFloat(f * frameSeconds).putFloat(tornU).putFloat(tornV).putFloat(tornWidth).putInt(cloudsLen).array());
            out.write(clouds, 0, cloudsLen);
            // Grid order per frame is precip, dbz, u, v, w; integer halving drops the last cell of
            // odd sizes, and nx 6 gives a 3-wide wind grid.
            out.write(grid(f, precip, nx / 2, ny / 2, nz / 2));
            out.write(grid(f, dbz, nx, ny, 1));
            out.write(grid(f, windU, nx / 2, ny / 2, nz / 2));
            out.write(grid(f, windV, nx / 2, ny / 2, nz / 2));
            out.write(grid(f, windW, nx / 2, ny / 2, nz / 2));
        }
        Path file = Path.of("config/pmweather/simulations", name + ".pmw");
        Files.createDirectories(file.getParent());
        return Files.write(file, out.toByteArray());
    }

    /**
     * Lays bytes out x fastest, then y, then z: with sx 3 and sy 2, cell x 2, y 1, z 0 lands at (0
     * * 2 + 1) * 3 + 2 = 5.
     */
    private static byte[] grid(int frame, Grid grid, int sx, int sy, int sz) {
        byte[] bytes = new byte[sx * sy * sz];
        for (int z = 0; z < sz; z++)
            for (int y = 0; y < sy; y++)
                for (int x = 0; x < sx; x++) bytes[(z * sy + y) * sx + x] = (byte) grid.at(frame, x, y, z);
        return bytes;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
