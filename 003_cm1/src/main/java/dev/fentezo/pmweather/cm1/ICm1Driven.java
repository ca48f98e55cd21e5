/*
 * Lets a storm carry cm1-driven state: a flag, subtype, elapsed time, attached Cm1Data, keyframe
 * with lerp factor, torn offsets, fade multiplier, and a position-dependent cloud top height.
 */
package dev.fentezo.pmweather.cm1;

import net.minecraft.world.phys.Vec3;

public interface ICm1Driven {
    boolean isCm1Driven();
    void setCm1Driven(boolean driven);

    String getCm1Subtype();
    void setCm1Subtype(String subtype);

    float getCm1TimeElapsed();
    void setCm1TimeElapsed(float time);

    Cm1Data getCm1Data();
    void setCm1Data(Cm1Data data);

    int getCm1Keyframe();
    float getCm1LerpFactor();

    float getCm1TornOffsetX();
    float getCm1TornOffsetZ();

    float getCm1FadeMultiplier();

    /** Cloud top height of this storm at the given position. */
    float getCm1CloudTopHeight(Vec3 pos);
}
