// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0f, 1.0f);
    public static final SoundType GRAVEL = new SoundType(1.0f, 1.0f);
    public static final SoundType GRASS = new SoundType(1.0f, 1.0f);
    public static final SoundType LILY_PAD = new SoundType(1.0f, 1.0f);
    public static final SoundType STONE = new SoundType(1.0f, 1.0f);
    public static final SoundType METAL = new SoundType(1.0f, 1.5f);
    public static final SoundType GLASS = new SoundType(1.0f, 1.0f);
    public static final SoundType CROP = new SoundType(1.0f, 1.0f);

    private final float volume;
    private final float pitch;

    /**
     * Only volume and pitch; the game's type holds break, step, place, hit and fall sounds.
     */
    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
