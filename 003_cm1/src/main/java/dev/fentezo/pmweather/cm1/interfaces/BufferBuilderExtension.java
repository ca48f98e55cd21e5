package dev.fentezo.pmweather.cm1.interfaces;

public interface BufferBuilderExtension {
    void beginBlock(int x, int y, int z, int rgba);
    void endBlock();
}
