/*
 * Lets the player edit two client settings, radar resolution and siren volume, in text boxes that
 * are filled from ClientConfig when the screen opens. Done parses both boxes into ClientConfig and
 * writes the config file. Cancel and Escape only return to the screen that opened this one, so any
 * edits are dropped.
 */
package dev.fentezo.pmweather.config.screens;

import dev.fentezo.pmweather.config.ClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClientConfigScreen extends Screen {
    private final Screen parent;
    private EditBox radarResolutionBox;
    private EditBox sirenVolumeBox;

    public ClientConfigScreen(Screen parent) {
        super(Component.literal("Client Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // The boxes start 10 px right of centre and 40 px above it. The labels drawn in render sit
        // to their left, 6 px lower, so they line up with the box text.
        int x = width / 2 + 10, y = height / 2 - 40;
        radarResolutionBox = box(x, y, String.valueOf(ClientConfig.radarResolution), "Radar resolution (32-512)");
        sirenVolumeBox = box(x, y + 30, String.valueOf(ClientConfig.sirenVolume), "Siren volume (0.0-2.0)");
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> { save(); onClose(); })
                .bounds(width / 2 - 84, height - 38, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 + 4, height - 38, 80, 20).build());
    }

    private EditBox box(int x, int y, String value, String tooltip) {
        EditBox box = new EditBox(font, x, y, 100, 20, Component.empty());
        box.setValue(value);
        box.setTooltip(Tooltip.create(Component.literal(tooltip)));
        return addRenderableWidget(box);
    }

    private void save() {
        try {
            // Text that does not parse leaves the stored value as it was, and the other box is
            // still tried.
            ClientConfig.setRadarResolution(Integer.parseInt(radarResolutionBox.getValue().trim()));
        } catch (NumberFormatException ignored) {
        }
        try {
            ClientConfig.setSirenVolume(Double.parseDouble(sirenVolumeBox.getValue().trim()));
        } catch (NumberFormatException ignored) {
        }
        // This runs even when both parses fail, and then writes the current values out again.
        ClientConfig.SPEC.save();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // Dims everything drawn so far with black at alpha 0xAA before the title, labels and
        // widgets go on top.
        g.fill(0, 0, width, height, 0xAA000000);
        g.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
        g.drawString(font, "Radar Resolution", width / 2 - 110, height / 2 - 34, 0xFFFFFFFF);
        g.drawString(font, "Siren Volume", width / 2 - 110, height / 2 - 4, 0xFFFFFFFF);
        super.render(g, mx, my, pt);
    }

    // Drawn once, under this screen's own panels, at the start of render; Screen.render would draw it again over them.
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
