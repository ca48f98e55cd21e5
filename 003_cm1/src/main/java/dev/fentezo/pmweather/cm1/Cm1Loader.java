/*
 * Parses a little-endian binary simulation file into a Cm1Data. The file holds the six-byte magic
 * "PMWSIM", a version that must be 2, a 42-byte metadata block and optional UTF-8 tags. Then come
 * numFrames frames, each with a 16-byte header, a length-prefixed compressed block and five
 * fixed-size grids. Any mismatch or early end of file ends in an IOException.
 */
package dev.fentezo.pmweather.cm1;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Cm1Loader {

    public static Cm1Data load(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // Read and verify magic header
            byte[] magic = new byte[6];
            int readBytes = in.read(magic);
            if (readBytes != 6 || !new String(magic).equals("PMWSIM")) {
                throw new IOException("Invalid file format: bad magic header");
            }

            // Read version
            byte[] versionBytes = new byte[2];
            if (in.read(versionBytes) != 2) throw new IOException("EOF reading version");
            // Version is an unsigned little-endian 16-bit value; masking with 0xFFFF avoids sign
            // extension.
            int version = ByteBuffer.wrap(versionBytes).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;

            if (version != 2) {
                throw new IOException("Unsupported file version: " + version + " (only V2 is supported)");
            }

            // 42 bytes = four shorts (8) + eight floats (32) + the tags length short (2).
            byte[] metaBytes = new byte[42]; 
            if (in.read(metaBytes) != 42) throw new IOException("EOF reading metadata");
            ByteBuffer metaBuf = ByteBuffer.wrap(metaBytes).order(ByteOrder.LITTLE_ENDIAN);

            Cm1Data data = new Cm1Data();
            // Dimensions and frame count are unsigned shorts, so each lies in 0..65535.
            data.nx = metaBuf.getShort() & 0xFFFF;
            data.ny = metaBuf.getShort() & 0xFFFF;
            data.nz = metaBuf.getShort() & 0xFFFF;
            data.numFrames = metaBuf.getShort() & 0xFFFF;
            data.dx = metaBuf.getFloat();
            data.dy = metaBuf.getFloat();
            data.dz = metaBuf.getFloat();
            data.maxQcQi = metaBuf.getFloat();
            data.maxQrQgQs = metaBuf.getFloat();
            data.maxWind = metaBuf.getFloat();

            data.umove = metaBuf.getFloat();
            data.vmove = metaBuf.getFloat();

            // Read storm tags string
            int tagsLen = metaBuf.getShort() & 0xFFFF;
            if (tagsLen > 0) {
                byte[] tagBytes = new byte[tagsLen];
                readFully(in, tagBytes);
                data.tags = new String(tagBytes, StandardCharsets.UTF_8);
            } else {
                data.tags = "";
            }

            data.frames = new Cm1Data.Frame[data.numFrames];

            // Halving uses integer division, so odd sizes round down; 101³ gives 50³ = 125,000
            // bytes, the same as the wind grid size.
            int cpuGridSize = (data.nx / 2) * (data.ny / 2) * (data.nz / 2);
            // The dbz grid is two-dimensional at full resolution: one byte per column.
            int dbzSize = data.nx * data.ny;
            // Wind grids are stored at half resolution on every axis
            int windGridSize = (data.nx / 2) * (data.ny / 2) * (data.nz / 2);

            for (int i = 0; i < data.numFrames; i++) {
                Cm1Data.Frame frame = new Cm1Data.Frame();

                byte[] frameHeadBytes = new byte[16];
                if (in.read(frameHeadBytes) != 16) throw new IOException("EOF reading frame " + i + " header");
                ByteBuffer fhBuf = ByteBuffer.wrap(frameHeadBytes).order(ByteOrder.LITTLE_ENDIAN);
                frame.time = fhBuf.getFloat();
                frame.tornU = fhBuf.getFloat();
                frame.tornV = fhBuf.getFloat();
                frame.tornWidth = fhBuf.getFloat();

                byte[] lenBytes = new byte[4];
                if (in.read(lenBytes) != 4) throw new IOException("EOF reading compressed length for frame " + i);
                // Signed int; a negative length makes the array allocation throw
                // NegativeArraySizeException.
                int compressedLen = ByteBuffer.wrap(lenBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

                // Stored still compressed; Cm1Helper.getOrCreate3dTexture inflates it later.
                frame.compressedCloudsPrecip = new byte[compressedLen];
                readFully(in, frame.compressedCloudsPrecip);

                frame.cpuPrecip = new byte[cpuGridSize];
                frame.dbz = new byte[dbzSize];
                frame.windU = new byte[windGridSize];
                frame.windV = new byte[windGridSize];
                frame.windW = new byte[windGridSize];

                // These reads must follow the file's order: cpuPrecip, dbz, then the U, V and W
                // winds.
                readFully(in, frame.cpuPrecip);
                readFully(in, frame.dbz);
                readFully(in, frame.windU);
                readFully(in, frame.windV);
                readFully(in, frame.windW);

                data.frames[i] = frame;
            }

            return data;
        }
    }

    /**
     * A single read may return fewer bytes than requested, so this loops until the buffer is full
     * and throws EOFException if the stream ends first.
     */
    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int bytesRead = 0;
        while (bytesRead < buffer.length) {
            int result = in.read(buffer, bytesRead, buffer.length - bytesRead);
            if (result == -1) {
                throw new EOFException("Reached end of file before reading fully");
            }
            bytesRead += result;
        }
    }
}
