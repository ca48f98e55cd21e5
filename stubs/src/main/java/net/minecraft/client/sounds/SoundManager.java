// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        played.add(sound);
        active.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    // Tickable sounds are ticked until they stop; other sounds last until the next tick unless looping.
    public void tick(boolean isGamePaused) {
        if (isGamePaused) return;
        active.removeIf(sound -> {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                return tickable.isStopped();
            }
            return !sound.isLooping();
        });
    }
}
