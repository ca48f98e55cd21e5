// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;

    protected LivingEntity(Level level) {
        super(level);
        health = getMaxHealth();
    }

    public float getMaxHealth() {
        return 20.0f;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, no armor, invulnerability time or death handling: health just drops,
        // floored at zero.
        if (level().isClientSide() || isDeadOrDying() || amount <= 0.0f) return false;
        setHealth(health - amount);
        return true;
    }
}
