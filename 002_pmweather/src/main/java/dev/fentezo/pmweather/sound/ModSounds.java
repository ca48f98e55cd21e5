/*
 * Declares the mod's sound events in one deferred register, each a variable-range event whose id
 * is the registry name under "pmweather". It also plays a sound at a block's centre. register(bus)
 * must be called with the mod bus, or the holders never resolve.
 */
package dev.fentezo.pmweather.sound;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "pmweather");
    /**
     * Each holder can be read only after the register has been attached to the mod bus and
     * registration has run.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SIREN = register("siren");
    public static final DeferredHolder<SoundEvent, SoundEvent> THUNDER_NEAR = register("thunder_near");
    public static final DeferredHolder<SoundEvent, SoundEvent> THUNDER_FAR = register("thunder_far");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_CALM = register("wind_calm");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_MED = register("wind_med");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_STRONG = register("wind_strong");

    /**
     * The same name serves as both the registry name and the sound event id, so "siren" becomes
     * pmweather:siren for both.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweather", name)));
    }

    // Variable-range sounds are heard up to 16 blocks per unit of volume, so the volume is scaled to reach the range.
    public static void playBlockSound(Level level, BlockState state, BlockPos pos, SoundEvent sound, float volume, float pitch, float range) {
        // A zero or negative volume plays nothing at all.
        if (volume <= 0f) return;
        // The volume is multiplied by max(1, range / 16). A 64-block range turns volume 1 into 4,
        // while any range of 16 or less leaves the volume as it is. The +0.5 offsets centre the
        // sound in the block, and false plays it with no distance delay.
        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, SoundSource.BLOCKS,
                volume * Math.max(1f, range / 16f), pitch, false);
    }

    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
