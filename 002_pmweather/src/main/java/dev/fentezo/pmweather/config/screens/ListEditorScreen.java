package dev.fentezo.pmweather.config.screens;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.StringUtils;

/**
 * List editor screen for PMWeather configuration.
 * Supports add/remove, per-entry validation, block icons,
 * dual-field entries (Block=Windspeed), and read-only mode.
 *
 * <p>Rows are drawn in a clipped panel with a vertical scrollbar on the right.</p>
 */
public class ListEditorScreen extends Screen {

    // ── Layout constants ───────────────────────────────────────────────
    private static final int HEADER_H = 58;
    private static final int FOOTER_H = 50;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 2;
    private static final int ROW_STRIDE = ROW_H + ROW_GAP;
    private static final int PANEL_MAX_W = 520;

    /** Width of the visual list-area scrollbar strip. */
    private static final int SCROLLBAR_W = 3;
    /** Gap between the content panel and the scrollbar. */
    private static final int SB_MARGIN = 4;

    // ── Icon sizing (fits within ROW_H) ────────────────────────────────
    private static final int ICON_SIZE = 16;
    private static final int C_BG_OVERLAY = 0xAA000000;
    private static final int C_ROW = 0x88080808;
    private static final int C_ROW_ALT = 0x88101010;
    private static final int C_ROW_HOVER = 0x99181818;
    private static final int C_DIVIDER = 0x55FFFFFF;
    private static final int C_TXT = 0xFFFFFFFF;
    private static final int C_TXT_DIM = 0xFF888888;
    private static final int C_TXT_INVALID = 0xFFFF5555;
    private static final int C_SB_THUMB = 0xFF555555;
    private static final int C_SB_ACTIVE = 0xFFAAAAAA;
    private final Screen parent;
    private final String configKey;
    private final Consumer<List<String>> saveConsumer;
    private final List<String> initialValues;
    private final List<ListEntry> entries = Lists.newArrayList();
    private final boolean readOnly;
    private Button doneButton;
    // ── Scroll state ───────────────────────────────────────────────────
    private int scrollOffset = 0;
    private boolean isDraggingScrollbar = false;
    private double sbDragStartY = 0;
    private int sbDragStartScroll = 0;

    public ListEditorScreen(Screen parent, String configKey, String title,
                            List<String> initialValues, Consumer<List<String>> saveConsumer) {
        this(parent, configKey, title, initialValues, saveConsumer, false);
    }

    public ListEditorScreen(Screen parent, String configKey, String title,
                            List<String> initialValues, Consumer<List<String>> saveConsumer, boolean readOnly) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.configKey = configKey;
        this.saveConsumer = saveConsumer;
        this.initialValues = initialValues;
        this.readOnly = readOnly;
    }

    // ── Content-area geometry ──────────────────────────────────────────

    private int ctTop() {
        return HEADER_H;
    }

    private int ctBottom() {
        return this.f_96544_ - FOOTER_H;
    }

    private int ctHeight() {
        return this.ctBottom() - this.ctTop();
    }

    private int ctWidth() {
        return Math.min(PANEL_MAX_W, this.f_96543_ - 60);
    }

    private int ctLeft() {
        return (this.f_96543_ - this.ctWidth()) / 2;
    }

    private int ctRight() {
        return this.ctLeft() + this.ctWidth();
    }

    private int sbX() {
        return this.ctRight() + SB_MARGIN;
    }

    private int maxVisibleRows() {
        return Math.max(1, this.ctHeight() / ROW_STRIDE);
    }

    private int maxScroll() {
        return Math.max(0, this.entries.size() - this.maxVisibleRows());
    }

    private void clampScroll() {
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScroll()));
    }

    // ── Init ───────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        super.m_7856_();

        if (this.entries.isEmpty()) {
            for (String v : this.initialValues) {
                this.entries.add(new ListEntry(v));
            }
        }

        this.clampScroll();

        int ct = this.ctTop(), cb = this.ctBottom();
        int cl = this.ctLeft(), cr = this.ctRight();
        int removeW = 24;
        int controlW = isBlockStrengths() ? 110 : 0;
        int iconSp = shouldShowIcon() ? 22 : 0;

        int maxRows = this.maxVisibleRows();
        int visibleRow = 0;
        int currentRow = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            ListEntry entry = this.entries.get(i);

            if (currentRow >= this.scrollOffset && visibleRow < maxRows) {
                int yPos = ct + visibleRow * ROW_STRIDE;
                int widgetY = yPos + (ROW_H - 20) / 2;

                if (isBlockStrengths()) {
                    int field1W = cr - cl - iconSp - controlW - removeW - 18;
                    EditBox val1 = new EditBox(f_96547_, cl + iconSp, widgetY,
                            field1W, 20, Component.m_237119_());
                    val1.m_94144_(entry.value1_data);
                    val1.m_94186_(!readOnly);
                    val1.m_94151_(s -> {
                        entry.value1_data = s;
                        entry.validate();
                        entry.updateIcon();
                        updateDoneState();
                    });
                    entry.value1Widget = Optional.of(val1);
                    m_142416_(val1);

                    EditBox val2 = new EditBox(f_96547_, cl + iconSp + field1W + 6,
                            widgetY, controlW, 20, Component.m_237119_());
                    val2.m_94144_(entry.value2_data != null ? entry.value2_data : "");
                    val2.m_94186_(!readOnly);
                    val2.m_94151_(s -> {
                        entry.value2_data = s;
                        entry.validate();
                        updateDoneState();
                    });
                    entry.value2Widget = Optional.of(val2);
                    m_142416_(val2);
                } else {
                    int fieldW = cr - cl - iconSp - removeW - 10;
                    EditBox val1 = new EditBox(f_96547_, cl + iconSp, widgetY,
                            fieldW, 20, Component.m_237119_());
                    val1.m_94144_(entry.value1_data);
                    val1.m_94186_(!readOnly);
                    val1.m_94151_(s -> {
                        entry.value1_data = s;
                        entry.validate();
                        entry.updateIcon();
                        updateDoneState();
                    });
                    entry.value1Widget = Optional.of(val1);
                    m_142416_(val1);
                }

                Button removeBtn = Button.m_253074_(Component.m_237113_("✕"), b -> {
                    this.entries.remove(entry);
                    this.clampScroll();
                    this.m_232761_();
                }).m_252987_(cr - removeW - 2, widgetY, removeW, 20).m_253136_();
                removeBtn.f_93623_ = !readOnly;
                entry.removeButtonWidget = removeBtn;
                m_142416_(removeBtn);

                entry.validate();
                visibleRow++;
            }
            currentRow++;
        }

        this.addFooterButtons();
        this.updateDoneState();
    }

    private void addFooterButtons() {
        int bw = 80;
        int by = this.f_96544_ - 25 - 10;
        int gap = 8;

        if (readOnly) {
            m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                    b -> this.f_96541_.m_91152_(this.parent))
                    .m_252987_((this.f_96543_ - bw) / 2, by, bw, 20).m_253136_());
        } else {
            int totalW = bw * 3 + gap * 2;
            int sx = (this.f_96543_ - totalW) / 2;

            m_142416_(Button.m_253074_(Component.m_237113_("Add New"), b -> {
                this.entries.add(new ListEntry(isBlockStrengths() ? "=" : ""));
                this.scrollOffset = this.maxScroll();
                this.clampScroll();
                this.m_232761_();
            }).m_252987_(sx, by, bw, 20).m_253136_());

            // Store reference to the actual widget
            this.doneButton = m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                    b -> this.saveAndClose())
                    .m_252987_(sx + bw + gap, by, bw, 20).m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                    b -> this.f_96541_.m_91152_(this.parent))
                    .m_252987_(sx + bw * 2 + gap * 2, by, bw, 20).m_253136_());
        }
    }

    // ── Render ─────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // Full overlay background
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, C_BG_OVERLAY);

        int cl = this.ctLeft(), cr = this.ctRight();
        int ct = this.ctTop(), cb = this.ctBottom();

        // Title & subtitle
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFFFF);
        g.m_280137_(this.f_96547_, this.getSubtitle(),
                this.f_96543_ / 2, 20, 0xFF888888);

        // Column headers
        int iconSp = shouldShowIcon() ? 22 : 0;
        if (isBlockStrengths()) {
            int field1W = cr - cl - iconSp - 110 - 24 - 18;
            g.m_280488_(this.f_96547_, "Block / Tag", cl + iconSp + 4, 34, 0xFF888888);
            g.m_280488_(this.f_96547_, "Windspeed", cl + iconSp + field1W + 10, 34, 0xFF888888);
        } else {
            g.m_280488_(this.f_96547_, "Value", cl + iconSp + 4, 34, 0xFF888888);
        }

        // Dividers
        g.m_280509_(cl, HEADER_H - 1, cr, HEADER_H, C_DIVIDER);
        g.m_280509_(cl, cb, cr, cb + 1, C_DIVIDER);

        // Scissor the content area for row rendering
        g.m_280588_(cl, ct, cr, cb);

        int maxRows = this.maxVisibleRows();
        int visibleRow = 0;
        int currentRow = 0;
        boolean odd = false;
        for (int i = 0; i < this.entries.size(); i++) {
            ListEntry entry = this.entries.get(i);

            if (currentRow >= this.scrollOffset && visibleRow < maxRows) {
                int yPos = ct + visibleRow * ROW_STRIDE;
                int yEnd = yPos + ROW_H;

                boolean hov = mx >= cl && mx < cr && my >= yPos && my < yEnd;
                int bgC = hov ? C_ROW_HOVER : (odd ? C_ROW_ALT : C_ROW);
                g.m_280509_(cl, yPos, cr, yEnd, bgC);

                // Row divider
                g.m_280509_(cl, yEnd - 1, cr, yEnd, C_DIVIDER);

                // Invalid entry indicator
                if (!entry.isValid()) {
                    g.m_280509_(cl, yPos, cl + 2, yPos + ROW_H, 0xFFFF5555);
                }

                // Block icon — vertically centered in the row
                if (shouldShowIcon() && !entry.cachedItemStack.m_41619_()) {
                    int iy = yPos + (ROW_H - ICON_SIZE) / 2;
                    g.m_280480_(entry.cachedItemStack, cl + 1, iy);
                }

                visibleRow++;
            }
            currentRow++;
            odd = !odd;
        }

        g.m_280618_();

        // Widgets (EditBoxes, buttons)
        super.m_88315_(g, mx, my, pt);

        // ── Scrollbar ───────────────────────────────────────────────
        int totalRows = this.entries.size();
        int maxRows2 = this.maxVisibleRows();
        if (totalRows > maxRows2) {
            int sbH = cb - ct;
            int thumbH = Math.max(16, sbH * maxRows2 / totalRows);
            int thumbY = ct + (this.maxScroll() > 0 ? (int)((long) this.scrollOffset * (sbH - thumbH) / this.maxScroll()) : 0);

            boolean sbHov = mx >= sbX() && mx < sbX() + SCROLLBAR_W;
            g.m_280509_(sbX(), thumbY, sbX() + SCROLLBAR_W, thumbY + thumbH,
                    (this.isDraggingScrollbar || sbHov) ? C_SB_ACTIVE : C_SB_THUMB);
        }
    }

    // ── Mouse / scroll ─────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        if (btn == 0) {
            int ct = this.ctTop(), cb = this.ctBottom();
            int totalRows = this.entries.size();
            int maxRows = this.maxVisibleRows();

            // Scrollbar drag
            if (totalRows > maxRows) {
                int sbH = cb - ct;
                int thumbH = Math.max(16, sbH * maxRows / totalRows);
                int thumbY = ct + (this.maxScroll() > 0 ? (int)((long) this.scrollOffset * (sbH - thumbH) / this.maxScroll()) : 0);
                if (mx >= sbX() && mx < sbX() + SCROLLBAR_W && my >= thumbY && my < thumbY + thumbH) {
                    this.isDraggingScrollbar = true;
                    this.sbDragStartY = my;
                    this.sbDragStartScroll = this.scrollOffset;
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        if (btn == 0) this.isDraggingScrollbar = false;
        return super.m_6348_(mx, my, btn);
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        if (this.isDraggingScrollbar) {
            int ct = this.ctTop(), cb = this.ctBottom();
            int sbH = cb - ct;
            int totalRows = this.entries.size();
            int maxRows = this.maxVisibleRows();
            int thumbH = Math.max(16, sbH * maxRows / totalRows);
            int scrollable = sbH - thumbH;
            if (scrollable > 0) {
                this.scrollOffset = this.sbDragStartScroll
                        + (int) Math.round((my - this.sbDragStartY) * this.maxScroll() / scrollable);
                this.clampScroll();
                this.m_232761_();
            }
            return true;
        }
        return super.m_7979_(mx, my, btn, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (delta < 0 && this.scrollOffset < this.maxScroll()) {
            this.scrollOffset++;
            this.m_232761_();
            return true;
        }
        if (delta > 0 && this.scrollOffset > 0) {
            this.scrollOffset--;
            this.m_232761_();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_6574_(Minecraft mc, int w, int h) {
        super.m_6574_(mc, w, h);
        this.clampScroll();
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    // ── Helpers ────────────────────────────────────────────────────────

    private boolean isBlockStrengths() {
        return "blockstrengths".equals(this.configKey);
    }

    private boolean shouldShowIcon() {
        return switch (this.configKey) {
            case "blockstrengths", "blacklistedblocks", "blacklistedblocktags",
                    "playerplacedwhitelist", "incinerateblocks" -> true;
            default -> false;
        };
    }

    private String getSubtitle() {
        return switch (this.configKey) {
            case "blockstrengths" -> "Block damage thresholds";
            case "blacklistedblocks" -> "Blocks that cannot be damaged";
            case "blacklistedblocktags" -> "Block tags that cannot be damaged";
            case "playerplacedwhitelist" -> "Player-placed block tags that override the blacklist";
            case "incinerateblocks" -> "Blocks destroyed by extreme fire temperatures";
            case "validdimensions" -> "Dimensions where weather can spawn";
            default -> "Manage list values";
        };
    }

    private void updateDoneState() {
        if (doneButton != null) {
            doneButton.f_93623_ = entries.stream().allMatch(ListEntry::isValid);
        }
    }

    private boolean validateValue(String value, int part) {
        if (value == null) return false;
        if (value.trim().isEmpty()) return !isBlockStrengths();

        try {
            return switch (this.configKey) {
                case "blockstrengths" -> part == 1
                        ? isValidBlockOrTag(value)
                        : Integer.parseInt(value.trim()) >= 0;
                case "blacklistedblocks", "incinerateblocks" ->
                        { var rl = ResourceLocation.m_135820_(value); yield rl != null && BuiltInRegistries.f_256975_.m_7804_(rl); }
                case "blacklistedblocktags", "playerplacedwhitelist" -> {
                    var rl = ResourceLocation.m_135820_(value);
                    yield rl != null && BuiltInRegistries.f_256975_.m_203431_(
                            TagKey.m_203882_(Registries.f_256747_, rl)).isPresent();
                }
                case "validdimensions" -> ResourceLocation.m_135820_(value) != null;
                default -> false;
            };
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isValidBlockOrTag(String value) {
        var rl = ResourceLocation.m_135820_(value);
        if (rl == null) return false;
        if (BuiltInRegistries.f_256975_.m_7804_(rl)) return true;
        return BuiltInRegistries.f_256975_.m_203431_(
                TagKey.m_203882_(Registries.f_256747_, rl)).isPresent();
    }

    private void saveAndClose() {
        if (!entries.stream().allMatch(ListEntry::isValid)) return;
        List<String> newValues = entries.stream()
                .map(ListEntry::toString)
                .filter(s -> !s.isEmpty() && !s.equals("="))
                .collect(Collectors.toList());
        this.saveConsumer.accept(newValues);
        this.f_96541_.m_91152_(this.parent);
    }

    // ── Inner entry class ──────────────────────────────────────────────

    private class ListEntry {
        String value1_data;
        String value2_data;
        boolean isValue1Valid = true;
        boolean isValue2Valid = true;
        Optional<EditBox> value1Widget = Optional.empty();
        Optional<EditBox> value2Widget = Optional.empty();
        Button removeButtonWidget;
        ItemStack cachedItemStack = ItemStack.f_41583_;

        ListEntry(String rawValue) {
            if (ListEditorScreen.this.isBlockStrengths()) {
                String[] parts = StringUtils.split(rawValue, '=');
                this.value1_data = parts.length > 0 ? parts[0] : "";
                this.value2_data = parts.length > 1 ? parts[1] : "";
            } else {
                this.value1_data = rawValue;
                this.value2_data = null;
            }
            validate();
            updateIcon();
        }

        void validate() {
            this.isValue1Valid = ListEditorScreen.this.validateValue(value1_data, 1);
            value1Widget.ifPresent(w -> w.m_94202_(
                    this.isValue1Valid ? 0xFFE0E0E0 : 0xFFFF5555));
            if (value2_data != null) {
                this.isValue2Valid = ListEditorScreen.this.validateValue(value2_data, 2);
                value2Widget.ifPresent(w -> w.m_94202_(
                        this.isValue2Valid ? 0xFFE0E0E0 : 0xFFFF5555));
            } else {
                this.isValue2Valid = true;
            }
        }

        boolean isValid() {
            return this.isValue1Valid && this.isValue2Valid;
        }

        void updateIcon() {
            if (!ListEditorScreen.this.shouldShowIcon()
                    || this.value1_data == null
                    || this.value1_data.trim().isEmpty()) {
                this.cachedItemStack = ItemStack.f_41583_;
                return;
            }
            try {
                var rl = ResourceLocation.m_135820_(this.value1_data.trim());
                if (rl == null) {
                    this.cachedItemStack = ItemStack.f_41583_;
                    return;
                }
                if (BuiltInRegistries.f_256975_.m_7804_(rl)) {
                    var block = BuiltInRegistries.f_256975_.m_7745_(rl);
                    this.cachedItemStack = new ItemStack(block.m_5456_());
                } else {
                    var tagOpt = BuiltInRegistries.f_256975_.m_203431_(
                            TagKey.m_203882_(Registries.f_256747_, rl));
                    if (tagOpt.isPresent() && tagOpt.get().iterator().hasNext()) {
                        var block = tagOpt.get().iterator().next().m_203334_();
                        this.cachedItemStack = new ItemStack(block.m_5456_());
                    } else {
                        this.cachedItemStack = ItemStack.f_41583_;
                    }
                }
            } catch (Exception e) {
                this.cachedItemStack = ItemStack.f_41583_;
            }
        }

        @Override
        public String toString() {
            return this.value2_data != null
                    ? this.value1_data + "=" + this.value2_data
                    : this.value1_data;
        }
    }
}
