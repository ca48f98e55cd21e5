package dev.fentezo.pmweather.config.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PMWeatherConfigScreen extends Screen {

    private final Screen parentScreen;

    public PMWeatherConfigScreen(Screen parentScreen) {
        super(Component.m_237113_("PMWeather Config"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int buttonWidth = 200;
        int buttonHeight = 20;
        int centerX = this.f_96543_ / 2;
        int startY = this.f_96544_ / 2 - 40;

        // Client config button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Client Config"), button -> {
            this.f_96541_.m_91152_(new ClientConfigScreen(this));
        }).m_252987_(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).m_253136_());

        // Server config button, disabled until a world is loaded
        Button serverBtn = Button.m_253074_(Component.m_237113_("Server Config"), button -> {
            this.f_96541_.m_91152_(new ServerConfigScreen(this));
        }).m_252987_(centerX - buttonWidth / 2, startY + 30, buttonWidth, buttonHeight).m_253136_();
        if (this.f_96541_.f_91073_ == null) {
            serverBtn.f_93623_ = false;
            serverBtn.m_257544_(Tooltip.m_257550_(
                    Component.m_237113_("Settings in here are only available once a world is loaded.")));
        }
        this.m_142416_(serverBtn);

        // Done button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> {
            this.m_7379_();
        }).m_252987_(centerX - buttonWidth / 2, startY + 80, buttonWidth, buttonHeight).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        Component desc = Component.m_237113_("Configure PMWeather Settings");
        guiGraphics.m_280653_(this.f_96547_, desc, this.f_96543_ / 2, 35, 0xAAAAAA);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parentScreen);
    }
}
