/*
 * Registers the mod's sound events under the "pmweathercm1" namespace through a deferred register;
 * its holders resolve to real SoundEvent objects only after register attaches the register to the
 * mod event bus.
 */
package dev.fentezo.pmweather.cm1.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
        Registries.SOUND_EVENT, "pmweathercm1");

    /**
     * Variable-range event, so its audible distance follows the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_DETECTED = SOUND_EVENTS.register(
        "lightning_detected",
        () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "lightning_detected"))
    );

    /**
     * Fixed-range event, audible out to 8 blocks whatever the volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> POWERFLASH = SOUND_EVENTS.register(
        "powerflash",
        () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "powerflash"), 8.0f)
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_POINTER_TOGGLE = SOUND_EVENTS.register(
        "laser_pointer_toggle",
        () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "laser_pointer_toggle"))
    );

    /**
     * Needs the mod event bus so the three entries queued above actually get created.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
