/*
 * Declares a begin call taking a block id and x, y, z position, paired with an end call.
 */
package dev.fentezo.pmweather.cm1.interfaces;

public interface BufferBuilderExtension {
    void beginBlock(int blockId, int x, int y, int z);
    void endBlock();
}
