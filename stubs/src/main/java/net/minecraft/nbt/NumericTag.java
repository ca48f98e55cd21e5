// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number data;

    NumericTag(Number data) {
        this.data = data;
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    /**
     * Floats truncate here (-1.5 gives -1); real float and double tags floor (-2).
     */
    public int getAsInt() {
        return data.intValue();
    }

    public long getAsLong() {
        return data.longValue();
    }

    public float getAsFloat() {
        return data.floatValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + switch (getId()) {
            case TAG_BYTE -> "b";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
