/*
 * Wraps one CompoundTag and forwards every typed get and put to it. setNewNBT swaps in another
 * tag, and every later call then goes to that tag.
 */
package dev.fentezo.pmweather.util;

import net.minecraft.nbt.CompoundTag;

/** Holds the NBT a storm is written to (save, client sync) or read from. */
public class CachedNBTTagCompound {
    /**
     * Starts out empty, so gets made before any put return CompoundTag's defaults: 0, false or an
     * empty string.
     */
    private CompoundTag newNBT = new CompoundTag();

    /**
     * Returns the live tag itself, so anything written through it is seen by the getters here.
     */
    public CompoundTag getNewNBT() {
        return newNBT;
    }

    /**
     * The tag is stored as given. A null tag makes every later get and put throw.
     */
    public void setNewNBT(CompoundTag tag) {
        newNBT = tag;
    }

    public long getLong(String key) {
        return newNBT.getLong(key);
    }

    public void putLong(String key, long value) {
        newNBT.putLong(key, value);
    }

    public int getInt(String key) {
        return newNBT.getInt(key);
    }

    public void putInt(String key, int value) {
        newNBT.putInt(key, value);
    }

    public float getFloat(String key) {
        return newNBT.getFloat(key);
    }

    public void putFloat(String key, float value) {
        newNBT.putFloat(key, value);
    }

    public double getDouble(String key) {
        return newNBT.getDouble(key);
    }

    public void putDouble(String key, double value) {
        newNBT.putDouble(key, value);
    }

    public boolean getBoolean(String key) {
        return newNBT.getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        newNBT.putBoolean(key, value);
    }

    public String getString(String key) {
        return newNBT.getString(key);
    }

    public void putString(String key, String value) {
        newNBT.putString(key, value);
    }
}
