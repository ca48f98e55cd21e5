package dev.fentezo.pmweather.cm1;

/** Snapshot of a storm: physical fields + cm1 extension data. */
public class LocalStormState {
    /** Unique identifier for this storm. */
    public long id;
    public boolean isCm1;
    public double x, y, z;
    public int stage;
    public int energy;
    public boolean isCyclone;
    public boolean isFireWhirl;
    public float windspeed;
    public boolean hasLastPosition;

    // cm1 extension fields
    public float tornOffsetX;
    public float tornOffsetZ;
    public float lerpFactor;
    public float fadeFactor;
    public float timeElapsed;
    public float scale;
    public int keyframe;
    public String subtype;
    /**
     * Fields have plain Java defaults, so subtype and cm1Data start out null until assigned.
     */
    public Cm1Data cm1Data;
}
