/*
 * Implements a laser pointer item whose on/off state, power in milliwatts and RGB colour live in
 * the stack's custom data component under the keys Active, Power, ColorR, ColorG and ColorB. The
 * static getters copy that tag and fall back to defaults when a key is absent. Each setter copies
 * the tag, changes its fields and writes the whole tag back. use either opens the configuration
 * screen when sneaking or flips the Active flag and plays a click, and appendHoverText reads every
 * field to build the tooltip, deriving range from power.
 */
package dev.fentezo.pmweather.cm1.item;

import dev.fentezo.pmweather.cm1.gui.LaserPointerScreen;
import dev.fentezo.pmweather.cm1.sound.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Every static accessor takes any ItemStack and touches only its custom data, so reading or
 * writing a setting needs no instance of this item.
 */
public class LaserPointerItem extends Item {

    public LaserPointerItem(Properties properties) {
        super(properties);
    }

    /**
     * Retrieves if the laser pointer is active from stack's data components.
     */
    public static boolean isActive(ItemStack stack) {
        // Null or empty stacks read as inactive, and so does a stack without an Active key, since
        // CompoundTag.getBoolean returns false for absent keys.
        if (stack == null || stack.isEmpty()) return false;
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.getBoolean("Active");
    }

    /**
     * Sets if the laser pointer is active in stack's custom data component.
     */
    public static void setActive(ItemStack stack, boolean active) {
        if (stack == null || stack.isEmpty()) return;
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag returns a copy, so editing it alone leaves the stack untouched; CustomData.set
        // then stores the edited tag as the new component value, keeping any other keys it held.
        CompoundTag tag = customData.copyTag();
        tag.putBoolean("Active", active);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /**
     * Retrieves laser power in milliwatts (mW).
     */
    public static float getPower(ItemStack stack) {
        // Null or empty stacks and stacks without a Power key both report 1000 mW, so a fresh item
        // shows about 2400 m of range.
        if (stack == null || stack.isEmpty()) return 1000.0f;
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (tag.contains("Power")) {
            return tag.getFloat("Power");
        }
        return 1000.0f; // Default to 1000mW
    }

    /**
     * Sets laser power in milliwatts (mW).
     */
    public static void setPower(ItemStack stack, float power) {
        if (stack == null || stack.isEmpty()) return;
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putFloat("Power", power);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /**
     * Retrieves laser color as a float array of [R, G, B].
     */
    public static float[] getColor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return new float[]{1.0f, 0.0f, 0.0f};
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // Each channel falls back on its own: a tag holding only ColorG still reports red as 1.0
        // and blue as 0.0.
        float r = 1.0f, g = 0.0f, b = 0.0f;
        if (tag.contains("ColorR")) r = tag.getFloat("ColorR");
        if (tag.contains("ColorG")) g = tag.getFloat("ColorG");
        if (tag.contains("ColorB")) b = tag.getFloat("ColorB");
        return new float[]{r, g, b};
    }

    /**
     * Sets laser color RGB range from [0.0, 1.0].
     */
    public static void setColor(ItemStack stack, float r, float g, float b) {
        if (stack == null || stack.isEmpty()) return;
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putFloat("ColorR", r);
        tag.putFloat("ColorG", g);
        tag.putFloat("ColorB", b);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /**
     * Calculates the laser's range in meters for the given power in mW.
     */
    public static float getDistance(float power) {
        // Range grows with the square root of power: 1000 mW gives 75.89467 times 31.62, about
        // 2400 m, 1 mW gives about 75.9 m, and 4000 mW doubles the 1000 mW range to about 4800 m.
        // A negative power makes Math.sqrt return NaN.
        return 75.89467f * (float) Math.sqrt(power);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Sneaking opens the settings screen instead of toggling; the screen is only created on
        // the client, and sidedSuccess reports success there and consume on the server.
        if (player.isShiftKeyDown()) {
            // Open GUI screen
            if (level.isClientSide()) {
                Minecraft.getInstance().setScreen(new LaserPointerScreen(hand, stack));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        } else {
            // Toggle active/on state
            boolean currentlyActive = isActive(stack);
            // The flag is read and inverted on whichever side runs this call, with no side check;
            // the click below uses pitch 1.2 when switching on and 0.8 when switching off.
            boolean newState = !currentlyActive;
            setActive(stack, newState);

            // Play the toggle click sound
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.LASER_POINTER_TOGGLE.get(), SoundSource.PLAYERS, 1.0f, newState ? 1.2f : 0.8f);

            // The toggle branch returns pass rather than success, unlike the screen branch.
            return InteractionResultHolder.pass(stack);
        }
    }

    /**
     * Toggling rewrites the custom data, so old and new stacks differ; returning true only on a
     * slot change or a different item keeps the held item from re-equipping on every toggle.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Prevent the "pop up" animation when toggling on/off
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // All values come from the same getters, so a stack without custom data shows OFF, 1000 mW
        // with a 2400.0 m range, and pure red.
        boolean active = isActive(stack);
        float power = getPower(stack);
        float[] col = getColor(stack);
        float dist = getDistance(power);

        // Add state status line
        tooltip.add(Component.literal("State: ")
                .append(active ? Component.literal("ACTIVE").withStyle(ChatFormatting.GREEN) : Component.literal("OFF").withStyle(ChatFormatting.RED)));

        // Add power and calculated distance
        tooltip.add(Component.literal("Power: ")
                .append(Component.literal(((int) power) + " mW").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" (Range: " + String.format("%.1f", dist) + " m)").withStyle(ChatFormatting.GRAY)));

        // Add color sample indicator
        int r = (int) (col[0] * 255.0f);
        int g = (int) (col[1] * 255.0f);
        int b = (int) (col[2] * 255.0f);
        // Channels are scaled to 0..255 and packed as 0xRRGGBB; the default red (1, 0, 0) gives
        // 255 << 16, which is 0xFF0000 for the swatch.
        int hexColor = (r << 16) | (g << 8) | b;

        tooltip.add(Component.literal("Color: ")
                .append(Component.literal("█ ").withStyle(Style.EMPTY.withColor(hexColor)))
                .append(Component.literal(String.format("RGB(%.2f, %.2f, %.2f)", col[0], col[1], col[2])).withStyle(ChatFormatting.GRAY)));

        // These hint lines describe the two branches of use: a plain click toggles, a sneaking
        // click opens the screen.
        tooltip.add(Component.literal("Right Click: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Toggle ON/OFF").withStyle(ChatFormatting.WHITE)));

        tooltip.add(Component.literal("Shift + Right Click: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Configure Power & Color").withStyle(ChatFormatting.WHITE)));

        // The parent's tooltip lines are appended after the custom ones.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
