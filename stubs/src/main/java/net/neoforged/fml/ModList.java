// Stand-in for NeoForge 21.1: only the members this project calls.
package net.neoforged.fml;

import java.util.Optional;

import net.neoforged.fml.loading.Launcher;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return Launcher.MODS.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(Launcher.MODS.get(modId));
    }
}
