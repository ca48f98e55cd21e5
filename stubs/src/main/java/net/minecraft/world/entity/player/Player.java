// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu;
    protected int containerCounter;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public abstract boolean isCreative();

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !isCreative() && !isSpectator() && super.hurt(source, amount);
    }

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        Vec3 eye = getEyePosition(1.0f);
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - pos.getX() - 1), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - pos.getY() - 1), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - pos.getZ() - 1), 0);
        double range = (isCreative() ? 5.0 : 4.5) + distance;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }
}
