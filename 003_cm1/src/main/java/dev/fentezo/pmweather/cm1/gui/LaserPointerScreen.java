/*
 * Client screen for editing a laser pointer held in one hand: a power slider, RGB sliders with a
 * live colour preview, six colour presets, an on/off toggle and a save button. It starts from the
 * values LaserPointerItem reads from the stack. Edits stay in the screen fields and sliders until
 * Save & Done writes them into the local stack and sends ConfigureLaserPointerPayload. Closing the
 * screen any other way leaves the stack untouched. The power slider maps 0..1 linearly onto
 * 10..10000 mW.
 */
package dev.fentezo.pmweather.cm1.gui;

import dev.fentezo.pmweather.cm1.item.LaserPointerItem;
import dev.fentezo.pmweather.cm1.network.ConfigureLaserPointerPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class LaserPointerScreen extends Screen {

    private final InteractionHand hand;
    /**
     * The same stack object that saveAndClose later changes through the LaserPointerItem setters.
     */
    private final ItemStack stack;

    private float power;
    private float red, green, blue;
    private boolean active;

    private PowerSlider powerSlider;
    private ColorSlider redSlider;
    private ColorSlider greenSlider;
    private ColorSlider blueSlider;
    private Button toggleButton;

    public LaserPointerScreen(InteractionHand hand, ItemStack stack) {
        super(Component.literal("Laser Pointer Configuration"));
        this.hand = hand;
        this.stack = stack;
        this.power = LaserPointerItem.getPower(stack);
        // Indices 0, 1 and 2 are read as red, green and blue.
        float[] rgb = LaserPointerItem.getColor(stack);
        this.red = rgb[0];
        this.green = rgb[1];
        this.blue = rgb[2];
        this.active = LaserPointerItem.isActive(stack);
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // The panel spans startY-10 to startY+180, about 190 pixels around the vertical centre.
        int startY = this.height / 2 - 95;

        // 1. Panel Background / Frame
        this.addRenderableOnly((guiGraphics, mouseX, mouseY, partialTick) -> {
            // Main container background
            guiGraphics.fill(centerX - 120, startY - 10, centerX + 120, startY + 180, 0xF0121218);
            // Sleek inner frame highlights
            guiGraphics.fill(centerX - 119, startY - 9, centerX + 119, startY - 8, 0xFF555577);
            guiGraphics.fill(centerX - 119, startY + 178, centerX + 119, startY + 179, 0xFF333344);
        });

        // 2. Header Title
        this.addRenderableOnly((guiGraphics, mouseX, mouseY, partialTick) -> {
            guiGraphics.drawCenteredString(this.font, "§lLaser Pointer Configuration", centerX, startY + 4, 0xFFFFFFFF);
        });

        // 3. Draw Large Laser Color Preview Rectangle on the right
        int previewX = centerX + 40;
        int previewY = startY + 48;
        int previewW = 70;
        int previewH = 68;

        this.addRenderableOnly((guiGraphics, mouseX, mouseY, partialTick) -> {
            // Reads the sliders on every frame, so the preview follows dragging and presets. For
            // example, 1.0, 0.9, 0.0 gives 0xFFFFE500, because 0.9×255 truncates to 229 (0xE5).
            int colorInt = (0xFF << 24) |
                    ((int)(redSlider.getValue() * 255) << 16) |
                    ((int)(greenSlider.getValue() * 255) << 8) |
                    ((int)(blueSlider.getValue() * 255));

            guiGraphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF333344);
            guiGraphics.fill(previewX + 1, previewY + 1, previewX + previewW - 1, previewY + previewH - 1, 0xFF000000);
            guiGraphics.fill(previewX + 3, previewY + 3, previewX + previewW - 3, previewY + previewH - 3, colorInt);
            
            // "§7" is Minecraft's grey formatting code, and "§l" in the title means bold.
            guiGraphics.drawCenteredString(this.font, "§7Color", previewX + previewW / 2, previewY + previewH - 14, 0xFFFFFFFF);
        });

        // 4. Add Power Slider (Top)
        this.powerSlider = new PowerSlider(centerX - 110, startY + 22, 220, 20, power);
        this.addRenderableWidget(powerSlider);

        // 5. Add RGB Configuration Sliders
        this.redSlider = new ColorSlider(centerX - 110, startY + 48, 140, 20, "Red", 0, red);
        this.greenSlider = new ColorSlider(centerX - 110, startY + 72, 140, 20, "Green", 1, green);
        this.blueSlider = new ColorSlider(centerX - 110, startY + 96, 140, 20, "Blue", 2, blue);

        this.addRenderableWidget(redSlider);
        this.addRenderableWidget(greenSlider);
        this.addRenderableWidget(blueSlider);

        // 6. Add Quick Presets Row below sliders
        int presetY = startY + 124;
        int btnW = 34;
        int gap = 3;
        // 6×34 + 5×3 = 219 pixels, so presetX = centerX − 109 and the row is centred.
        int totalW = 6 * btnW + 5 * gap;
        int presetX = centerX - totalW / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Red"), b -> setPreset(1.0F, 0.0F, 0.0F))
                .bounds(presetX, presetY, btnW, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Grn"), b -> setPreset(0.0F, 1.0F, 0.0F))
                .bounds(presetX + (btnW + gap), presetY, btnW, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cyn"), b -> setPreset(0.0F, 1.0F, 0.9F))
                .bounds(presetX + 2 * (btnW + gap), presetY, btnW, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Pur"), b -> setPreset(0.8F, 0.1F, 1.0F))
                .bounds(presetX + 3 * (btnW + gap), presetY, btnW, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Yel"), b -> setPreset(1.0F, 0.9F, 0.0F))
                .bounds(presetX + 4 * (btnW + gap), presetY, btnW, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Wht"), b -> setPreset(1.0F, 1.0F, 1.0F))
                .bounds(presetX + 5 * (btnW + gap), presetY, btnW, 18).build());

        // 7. Add Footer Buttons (Toggle Active & Save)
        int bottomY = startY + 150;

        this.updateToggleButtonText();
        this.toggleButton = Button.builder(Component.literal(active ? "§aLaser: ON" : "§cLaser: OFF"), b -> {
            // Only flips the local field. Nothing is stored or sent until Save & Done.
            active = !active;
            updateToggleButtonText();
        }).bounds(centerX - 110, bottomY, 105, 20).build();
        this.addRenderableWidget(this.toggleButton);

        this.addRenderableWidget(Button.builder(Component.literal("Save & Done"), b -> saveAndClose())
                .bounds(centerX + 5, bottomY, 105, 20).build());
    }

    private void updateToggleButtonText() {
        if (this.toggleButton != null) {
            this.toggleButton.setMessage(Component.literal(active ? "§aLaser: ON" : "§cLaser: OFF"));
        }
    }

    /**
     * setValue does not call applyValue, so the colour fields are set here directly as well as on
     * the sliders.
     */
    private void setPreset(float r, float g, float b) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.redSlider.setValue(r);
        this.greenSlider.setValue(g);
        this.blueSlider.setValue(b);
    }

    private void saveAndClose() {
        // Re-reads every value from the sliders, so the saved values match what the sliders show.
        this.power = powerSlider.getPowerValue();
        this.red = (float) redSlider.getValue();
        this.green = (float) greenSlider.getValue();
        this.blue = (float) blueSlider.getValue();

        // Update the ItemStack locally
        LaserPointerItem.setPower(this.stack, this.power);
        LaserPointerItem.setColor(this.stack, this.red, this.green, this.blue);
        LaserPointerItem.setActive(this.stack, this.active);

        // Send update packet to server
        int handOrdinal = (this.hand == InteractionHand.OFF_HAND) ? 1 : 0;
        PacketDistributor.sendToServer(new ConfigureLaserPointerPayload(
                handOrdinal, this.power, this.red, this.green, this.blue, this.active
        ));

        // Runs after the stack is updated and the packet is queued.
        this.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false so the game is not paused while the screen is open.
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick); // draws the background first
    }

    // --- Inner Helper Classes ---

    private class PowerSlider extends AbstractSliderButton {
        public PowerSlider(int x, int y, int width, int height, float initialValue) {
            // Inverse of getPowerValue. For example, 505 mW becomes (505−10)/9990 ≈ 0.0495.
            super(x, y, width, height, Component.empty(), (initialValue - 10.0F) / 9990.0F);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            float pow = getPowerValue();
            float dist = LaserPointerItem.getDistance(pow);
            // From 1000 mW up, the label also shows watts. For example, 2500 gives "Power: 2500mW
            // (2.50W) -> …m", with the distance from LaserPointerItem.getDistance.
            if (pow >= 1000.0F) {
                this.setMessage(Component.literal(String.format("Power: %dmW (%.2fW) -> %.0fm", (int)pow, pow / 1000.0F, dist)));
            } else {
                this.setMessage(Component.literal(String.format("Power: %dmW -> %.0fm", (int)pow, dist)));
            }
        }

        @Override
        protected void applyValue() {
            // Keeps the screen's power field in step while dragging.
            LaserPointerScreen.this.power = getPowerValue();
        }

        public float getPowerValue() {
            // For example, slider 0.5 gives 10 + 4995 = 5005 mW.
            return (float) (10.0 + this.value * 9990.0);
        }
    }

    private class ColorSlider extends AbstractSliderButton {
        private final String label;
        private final int colorIndex; // 0=R, 1=G, 2=B

        public ColorSlider(int x, int y, int width, int height, String label, int colorIndex, float initialValue) {
            super(x, y, width, height, Component.empty(), initialValue);
            this.label = label;
            this.colorIndex = colorIndex;
            updateMessage();
        }

        public double getValue() {
            return this.value;
        }

        public void setValue(double val) {
            // Clamps to 0..1 so presets can never push the slider out of range.
            this.value = Math.max(0.0, Math.min(1.0, val));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shows the channel as 0–255, truncated. For example, 0.9 shows 229.
            int val = (int)(this.value * 255);
            this.setMessage(Component.literal(label + ": " + val));
        }

        @Override
        protected void applyValue() {
            // colorIndex picks which screen field this slider writes: 0 is red, 1 is green and 2
            // is blue.
            if (colorIndex == 0) LaserPointerScreen.this.red = (float) this.value;
            else if (colorIndex == 1) LaserPointerScreen.this.green = (float) this.value;
            else if (colorIndex == 2) LaserPointerScreen.this.blue = (float) this.value;
        }
    }
}
