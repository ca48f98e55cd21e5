// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource();
    private final DamageSource cactus = new DamageSource();

    public DamageSource generic() {
        return generic;
    }

    public DamageSource cactus() {
        return cactus;
    }
}
