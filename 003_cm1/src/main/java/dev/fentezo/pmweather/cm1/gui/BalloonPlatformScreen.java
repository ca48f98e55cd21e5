/*
 * Client screen for BalloonPlatformMenu, drawn entirely with filled rectangles: a header, viewer
 * status, balloon slot boxes, an auto-launch toggle, a 6×4 grid of hour pills and a vanilla-style
 * inventory panel. What it displays comes only from the menu's synced data. A click never changes
 * that data locally. It sends SetPlatformSchedulePayload with the platform position, the full hour
 * mask and the auto-launch flag, so the display changes only once the menu data changes.
 * mouseClicked repeats the geometry used in renderBg, so both must be edited together.
 */
package dev.fentezo.pmweather.cm1.gui;

import dev.fentezo.pmweather.cm1.network.SetPlatformSchedulePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class BalloonPlatformScreen extends AbstractContainerScreen<BalloonPlatformMenu> {

    public BalloonPlatformScreen(BalloonPlatformMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // 236 pixels tall, so the inventory panel reaching top+234 fits.
        this.imageHeight = 236;
        // Puts the inventory label inside the panel that starts at top+138.
        this.inventoryLabelY = 143;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draw header text
        guiGraphics.drawString(font, "Weather Balloon Platform", titleLabelX, titleLabelY, 0xFFFFFF, false);
        // The inventory label is drawn at a fixed x of 8 rather than inventoryLabelX.
        guiGraphics.drawString(font, "Inventory", 8, inventoryLabelY, 0x404040, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        // Frame container border/background
        guiGraphics.fill(left, top, left + imageWidth, top + 130, 0xFA171A21); // Semi-transparent dark background

        // Header body
        guiGraphics.fill(left + 2, top + 2, left + imageWidth - 2, top + 18, 0xFF232731);

        // Viewer connection status text
        boolean isConnected = menu.isConnectedToViewer();
        // Text and colour are green when connected and red when disconnected, chosen from the
        // synced flag.
        String connText = isConnected ? "Viewer: Connected" : "Viewer: Disconnected";
        int connColor = isConnected ? 0x55FF55 : 0xFF5555;
        guiGraphics.drawString(font, connText, left + 8, top + 21, connColor, false);

        // Draw 3-slot balloon grid background
        guiGraphics.fill(left + 58, top + 32, left + 128, top + 52, 0xFF101217); // Background container
        // Boxes at x offsets 62, 84 and 106 line up with the menu's balloon slots. Each has a
        // 1-pixel border around a 16-pixel interior.
        for (int i = 0; i < 3; i++) {
            int sx = left + 62 + i * 22;
            int sy = top + 34;
            // Slot line border
            guiGraphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF3A3E48);
            // Slot interior
            guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0xFF0A0C0F);
        }

        // Automatic Dispatch toggle Switch UI button
        boolean autoEnabled = menu.isAutoLaunchEnabled();
        // Colours follow the synced flag: green when enabled, red when disabled.
        int btnBg = autoEnabled ? 0xFF1B5E20 : 0xFFB71C1C;
        int btnBorder = autoEnabled ? 0xFF4CAF50 : 0xFFEF5350;

        // The same rectangle is used as the hit area in mouseClicked.
        int btnX = left + 14;
        int btnY = top + 54;
        int btnW = 148;
        int btnH = 14;

        guiGraphics.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnBorder);
        guiGraphics.fill(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1, btnBg);
        String toggleText = autoEnabled ? "[ AUTO-LAUNCH: ENABLED ]" : "[ AUTO-LAUNCH: DISABLED ]";
        // Centres the label over the whole image width. The button spans 14..162 of 176, so it has
        // the same centre.
        int textX = left + (imageWidth - font.width(toggleText)) / 2;
        guiGraphics.drawString(font, toggleText, textX, btnY + 3, 0xFFFFFF, false);

        // Hours grid
        guiGraphics.drawString(font, "Auto-Launch Schedule (00-23h):", left + 8, top + 72, 0xAAAAAA, false);
        // Bit n set means hour n is scheduled.
        int bitmask = menu.getScheduledHoursBitmask();

        int gridX = left + 8;
        int gridY = top + 83;
        int pillW = 25;
        int pillH = 10;

        // Six pills per row over four rows, with a pitch of 27 across and 11 down. For example,
        // hour 13 gives column 1, row 2, so the pill sits at left+35, top+105.
        for (int hour = 0; hour < 24; hour++) {
            int col = hour % 6;
            int row = hour / 6;
            int px = gridX + col * 27;
            int py = gridY + row * 11;

            boolean isActive = (bitmask & (1 << hour)) != 0;

            int bgColor = isActive ? 0xFF00838F : 0xFF212730;
            int border = isActive ? 0xFF00E5FF : 0xFF37474F;

            guiGraphics.fill(px, py, px + pillW, py + pillH, border);
            guiGraphics.fill(px + 1, py + 1, px + pillW - 1, py + pillH - 1, bgColor);

            // Zero-padded labels, for example hour 7 shows "07:00".
            String label = String.format("%02d:00", hour);
            guiGraphics.drawString(font, label, px + 1, py + 1, isActive ? 0xFFFFFF : 0x777777, false);
        }

        // Standard Player Inventory Rendering block
        int invPanelTop = top + 138;
        // The panel runs from top+138 to top+234 and holds the label, three storage rows and the
        // hotbar.
        int invPanelH = 96;

        // Render beveled vanilla-style dynamic inventory frame
        guiGraphics.fill(left, invPanelTop, left + 176, invPanelTop + invPanelH, 0xFFC6C6C6);
        guiGraphics.fill(left, invPanelTop, left + 176, invPanelTop + 1, 0xFFFFFFFF); // Top highlight
        guiGraphics.fill(left, invPanelTop, left + 1, invPanelTop + invPanelH, 0xFFFFFFFF); // Left highlight
        guiGraphics.fill(left, invPanelTop + invPanelH - 1, left + 176, invPanelTop + invPanelH, 0xFF555555); // Bottom shadow
        guiGraphics.fill(left + 175, invPanelTop, left + 176, invPanelTop + invPanelH, 0xFF555555); // Right shadow

        // 3 rows of storage slots template
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Frames start one pixel up and left of the menu's slot positions (8, 156), so
                // each 18-pixel frame surrounds the 16-pixel item area.
                int sx = left + 7 + c * 18;
                int sy = top + 155 + r * 18;
                guiGraphics.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
                guiGraphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
                guiGraphics.fill(sx + 17, sy + 1, sx + 18, sy + 18, 0xFFFFFFFF);
                guiGraphics.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
            }
        }

        // Hotbar row of storage slots template
        for (int c = 0; c < 9; c++) {
            int sx = left + 7 + c * 18;
            // 155+56 = 211, one pixel above the hotbar slots at y 212. The main rows end at 209,
            // which leaves a 2-pixel gap.
            int sy = top + 155 + 56;
            guiGraphics.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
            guiGraphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
            guiGraphics.fill(sx + 17, sy + 1, sx + 18, sy + 18, 0xFFFFFFFF);
            guiGraphics.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = leftPos;
        int top = topPos;

        // Handle Auto-Launch Toggle click area
        int btnX = left + 14;
        int btnY = top + 54;
        int btnW = 148;
        int btnH = 14;
        // Bounds are inclusive, so the hit area reaches one pixel past the drawn button's right
        // and bottom edges.
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Sends the whole state: the flipped flag with the unchanged mask.
            boolean newAuto = !menu.isAutoLaunchEnabled();
            int currentMask = menu.getScheduledHoursBitmask();
            PacketDistributor.sendToServer(new SetPlatformSchedulePayload(menu.getPos(), currentMask, newAuto));
            return true;
        }

        // Handle 24h hour slot clicking
        int gridX = left + 8;
        int gridY = top + 83;
        int pillW = 25;
        int pillH = 10;

        for (int hour = 0; hour < 24; hour++) {
            int col = hour % 6;
            int row = hour / 6;
            int px = gridX + col * 27;
            int py = gridY + row * 11;

            // Inclusive bounds end at px+25 and py+10, while the next pill starts at +27 or +11,
            // so at most one pill matches.
            if (mouseX >= px && mouseX <= px + pillW && mouseY >= py && mouseY <= py + pillH) {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                int currentMask = menu.getScheduledHoursBitmask();
                // XOR flips only that hour's bit. For example, mask 0b101 with hour 1 becomes
                // 0b111.
                int newMask = currentMask ^ (1 << hour); // Toggle the bit!
                boolean currentAuto = menu.isAutoLaunchEnabled();
                PacketDistributor.sendToServer(new SetPlatformSchedulePayload(menu.getPos(), newMask, currentAuto));
                return true;
            }
        }

        // Clicks outside the custom controls go to normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick); // draws the background first
        // Drawn after super.render so item tooltips for hovered slots appear on top.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
