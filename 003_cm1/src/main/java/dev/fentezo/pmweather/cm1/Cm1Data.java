/*
 * Plain mutable holder with no logic: grid sizes and spacings, scalar maxima and motion values,
 * and an array of Frame objects, each carrying a time, three tornado floats, a texture id and raw
 * byte arrays.
 */
package dev.fentezo.pmweather.cm1;

public class Cm1Data {
    public String name;
    /**
     * Defaults to an empty string rather than null.
     */
    public String tags = "";
    public int nx;
    public int ny;
    public int nz;
    public int numFrames;

    public float dx;
    public float dy;
    public float dz;

    public float maxQcQi;

    public float maxQrQgQs;

    public float maxWind;

    public float umove;
    public float vmove;

    public Frame[] frames;

    public static class Frame {
        public float time;

        public float tornU;
        public float tornV;
        public float tornWidth;

        public int textureId = -1;

        public byte[] compressedCloudsPrecip;

        public byte[] cpuPrecip;
        public byte[] dbz;
        public byte[] windU;
        public byte[] windV;
        public byte[] windW;
    }
}
