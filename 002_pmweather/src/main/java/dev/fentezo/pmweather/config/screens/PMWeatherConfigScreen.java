/*
 * Shows a small menu of three centred buttons that open the client config screen, open the server
 * config screen, or return to the parent screen. The server button is switched off, with a
 * tooltip, while no world is loaded. The Done button and Escape both go through onClose back to
 * the parent.
 */
package dev.fentezo.pmweather.config.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Screens exist only on the client, so the class is marked client-only.
 */
@OnlyIn(Dist.CLIENT)
public class PMWeatherConfigScreen extends Screen {

    private final Screen parentScreen;

    public PMWeatherConfigScreen(Screen parentScreen) {
        super(Component.literal("PMWeather Config"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();
        int buttonWidth = 200;
        int buttonHeight = 20;
        int centerX = this.width / 2;
        // The buttons sit at startY, startY + 30 and startY + 80, which leaves a larger gap above
        // Done.
        int startY = this.height / 2 - 40;

        // Client config button
        this.addRenderableWidget(Button.builder(Component.literal("Client Config"), button -> {
            this.minecraft.setScreen(new ClientConfigScreen(this));
        }).bounds(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).build());

        // Server config button, disabled until a world is loaded
        Button serverBtn = Button.builder(Component.literal("Server Config"), button -> {
            this.minecraft.setScreen(new ServerConfigScreen(this));
        }).bounds(centerX - buttonWidth / 2, startY + 30, buttonWidth, buttonHeight).build();
        // Checked on each init, so the button becomes active the next time the screen is built
        // with a level loaded.
        if (this.minecraft.level == null) {
            serverBtn.active = false;
            serverBtn.setTooltip(Tooltip.create(
                    Component.literal("Settings in here are only available once a world is loaded.")));
        }
        this.addRenderableWidget(serverBtn);

        // Done button
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> {
            this.onClose();
        }).bounds(centerX - buttonWidth / 2, startY + 80, buttonWidth, buttonHeight).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Calls Screen's background directly, because the override below is empty.
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
        Component desc = Component.literal("Configure PMWeather Settings");
        guiGraphics.drawCenteredString(this.font, desc, this.width / 2, 35, 0xAAAAAA);
        // Widgets are drawn last, over the title text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    // Drawn once, under this screen's own panels, at the start of render; Screen.render would draw it again over them.
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parentScreen);
    }
}
