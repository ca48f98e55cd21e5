// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    /**
     * Counts up here; Minecraft's level bumps tickCount before calling tick.
     */
    public void tick() {
        tickCount++;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    /**
     * Every entity has a 0.6 by 1.8 box here; Minecraft sizes each entity type.
     */
    public float getBbWidth() {
        return 0.6f;
    }

    public float getBbHeight() {
        return 1.8f;
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public Vec3 getEyePosition(float partialTick) {
        return position.add(0, getBbHeight() * 0.85, 0);
    }

    // Nothing turns an entity here: it looks south, level.
    public Vec3 getViewVector(float partialTick) {
        return new Vec3(0, 0, 1);
    }

    public float distanceTo(Entity other) {
        return (float) position.distanceTo(other.position);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    // Nothing removes an entity here.
    public boolean isRemoved() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }
}
