/*
 * Lets the player edit a list of config strings as rows of text fields, checking each value
 * against the block registry, block tags or resource-location syntax depending on configKey. The
 * rows live in the entries list and outlast widget rebuilds. init creates text fields only for the
 * rows inside the scroll window that starts at scrollOffset. Scrolling, dragging, adding and
 * removing all change scrollOffset or entries and then call rebuildWidgets, which reruns init.
 * render draws row backgrounds, icons and the scrollbar for the same window. Done hands the joined
 * strings to saveConsumer and returns to the parent screen.
 */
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
    /**
     * The list area ends FOOTER_H pixels above the bottom of the screen, which leaves room for the
     * footer buttons placed at height - 35.
     */
    private static final int FOOTER_H = 50;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 2;
    /**
     * With 30-pixel rows and a 2-pixel gap, each row takes 32 pixels; both init and render place
     * row n at ctTop() + n * 32.
     */
    private static final int ROW_STRIDE = ROW_H + ROW_GAP;
    /**
     * The panel width is min(520, width - 60), so a 400-pixel-wide screen gets a 340-pixel panel
     * and a 700-pixel screen gets 520.
     */
    private static final int PANEL_MAX_W = 520;

    /** Width of the visual list-area scrollbar strip. */
    private static final int SCROLLBAR_W = 3;
    /** Gap between the content panel and the scrollbar. */
    private static final int SB_MARGIN = 4;

    // ── Icon sizing (fits within ROW_H) ────────────────────────────────
    private static final int ICON_SIZE = 16;
    /**
     * Colours are ARGB, so the top byte is alpha; the 0xAA and 0x88 values draw translucently over
     * the background.
     */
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
    /**
     * Read only once, on the first init, to seed entries.
     */
    private final List<String> initialValues;
    /**
     * Holds the edited state across every rebuildWidgets call; the widgets in each ListEntry are
     * recreated, the data is not.
     */
    private final List<ListEntry> entries = Lists.newArrayList();
    private final boolean readOnly;
    /**
     * Stays null in read-only mode, because no Done button is created there; updateDoneState
     * checks for that.
     */
    private Button doneButton;
    /**
     * init runs again on every rebuild and resize, so this flag stops initialValues from being
     * appended a second time.
     */
    private boolean initialLoaded;
    // ── Scroll state ───────────────────────────────────────────────────
    private int scrollOffset = 0;
    /**
     * The offset and pointer Y captured at the press let mouseDragged compute the scroll from the
     * total movement, not from per-event deltas.
     */
    private boolean isDraggingScrollbar = false;
    private double sbDragStartY = 0;
    private int sbDragStartScroll = 0;

    /**
     * Opens the editor in editable mode.
     */
    public ListEditorScreen(Screen parent, String configKey, String title,
                            List<String> initialValues, Consumer<List<String>> saveConsumer) {
        this(parent, configKey, title, initialValues, saveConsumer, false);
    }

    public ListEditorScreen(Screen parent, String configKey, String title,
                            List<String> initialValues, Consumer<List<String>> saveConsumer, boolean readOnly) {
        super(Component.literal(title));
        this.parent = parent;
        this.configKey = configKey;
        this.saveConsumer = saveConsumer;
        // The list is only iterated in init; it is neither modified nor handed back to
        // saveConsumer.
        this.initialValues = initialValues;
        this.readOnly = readOnly;
    }

    // ── Content-area geometry ──────────────────────────────────────────

    private int ctTop() {
        return HEADER_H;
    }

    private int ctBottom() {
        return this.height - FOOTER_H;
    }

    private int ctHeight() {
        // Example: height 300 gives 300 - 50 - 58 = 192 pixels of list area.
        return this.ctBottom() - this.ctTop();
    }

    private int ctWidth() {
        return Math.min(PANEL_MAX_W, this.width - 60);
    }

    private int ctLeft() {
        // Centres the panel horizontally; the scrollbar sits just outside its right edge at sbX().
        return (this.width - this.ctWidth()) / 2;
    }

    private int ctRight() {
        return this.ctLeft() + this.ctWidth();
    }

    private int sbX() {
        return this.ctRight() + SB_MARGIN;
    }

    private int maxVisibleRows() {
        // Example: 192 / 32 = 6 rows. The floor of 1 keeps a very short window from showing zero
        // rows and dividing the scrollbar maths by zero.
        return Math.max(1, this.ctHeight() / ROW_STRIDE);
    }

    private int maxScroll() {
        // Example: 10 entries in 6 visible rows give a max offset of 4, so the last row sits at
        // the bottom of the panel.
        return Math.max(0, this.entries.size() - this.maxVisibleRows());
    }

    private void clampScroll() {
        // Needed after a removal or a height change, when the old offset can exceed the new
        // maxScroll.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScroll()));
    }

    // ── Init ───────────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();

        if (!this.initialLoaded) {
            this.initialLoaded = true;
            for (String v : this.initialValues) {
                this.entries.add(new ListEntry(v));
            }
        }

        // Clamped before layout, because entries or the window height may have changed since the
        // last init.
        this.clampScroll();

        int ct = this.ctTop(), cb = this.ctBottom();
        int cl = this.ctLeft(), cr = this.ctRight();
        int removeW = 24;
        // Only blockstrengths rows get the 110-pixel windspeed field; the icon gutter is 22 pixels
        // wide.
        int controlW = isBlockStrengths() ? 110 : 0;
        int iconSp = shouldShowIcon() ? 22 : 0;

        int maxRows = this.maxVisibleRows();
        int visibleRow = 0;
        int currentRow = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            ListEntry entry = this.entries.get(i);

            // Widgets are built only for the window: with scrollOffset 4 and 6 visible rows,
            // entries 4 through 9 get fields and a remove button.
            if (currentRow >= this.scrollOffset && visibleRow < maxRows) {
                int yPos = ct + visibleRow * ROW_STRIDE;
                // Centres the 20-pixel-tall widgets in the 30-pixel row, 5 pixels down.
                int widgetY = yPos + (ROW_H - 20) / 2;

                if (isBlockStrengths()) {
                    // Example for a 520-pixel panel with icons: 520 - 22 - 110 - 24 - 18 = 346, so
                    // windspeed spans offsets 374 to 484 and the remove button starts at 494.
                    int field1W = cr - cl - iconSp - controlW - removeW - 18;
                    EditBox val1 = new EditBox(font, cl + iconSp, widgetY,
                            field1W, 20, Component.empty());
                    val1.setMaxLength(128);
                    val1.setValue(entry.value1_data);
                    val1.setEditable(!readOnly);
                    // The responder writes the text back into the entry, so edits survive the next
                    // rebuild. It then revalidates the entry, refreshes its icon and updates the
                    // Done button.
                    val1.setResponder(s -> {
                        entry.value1_data = s;
                        entry.validate();
                        entry.updateIcon();
                        updateDoneState();
                    });
                    entry.value1Widget = Optional.of(val1);
                    addRenderableWidget(val1);

                    EditBox val2 = new EditBox(font, cl + iconSp + field1W + 6,
                            widgetY, controlW, 20, Component.empty());
                    val2.setValue(entry.value2_data != null ? entry.value2_data : "");
                    val2.setEditable(!readOnly);
                    val2.setResponder(s -> {
                        entry.value2_data = s;
                        entry.validate();
                        updateDoneState();
                    });
                    entry.value2Widget = Optional.of(val2);
                    addRenderableWidget(val2);
                } else {
                    // Single-field rows stretch to the remove button: 520 - 22 - 24 - 10 = 464
                    // pixels on a full-width panel.
                    int fieldW = cr - cl - iconSp - removeW - 10;
                    EditBox val1 = new EditBox(font, cl + iconSp, widgetY,
                            fieldW, 20, Component.empty());
                    val1.setMaxLength(128);
                    val1.setValue(entry.value1_data);
                    val1.setEditable(!readOnly);
                    val1.setResponder(s -> {
                        entry.value1_data = s;
                        entry.validate();
                        entry.updateIcon();
                        updateDoneState();
                    });
                    entry.value1Widget = Optional.of(val1);
                    addRenderableWidget(val1);
                }

                // ListEntry does not override equals, so remove drops this exact row object even
                // when another row has the same text.
                Button removeBtn = Button.builder(Component.literal("✕"), b -> {
                    this.entries.remove(entry);
                    this.clampScroll();
                    this.rebuildWidgets();
                }).bounds(cr - removeW - 2, widgetY, removeW, 20).build();
                // In read-only mode the button is drawn but does nothing.
                removeBtn.active = !readOnly;
                entry.removeButtonWidget = removeBtn;
                addRenderableWidget(removeBtn);

                // Revalidated now that the new widgets are attached, so their text colour reflects
                // validity.
                entry.validate();
                visibleRow++;
            }
            currentRow++;
        }

        this.addFooterButtons();
        // Runs after the footer exists, because addFooterButtons has just replaced doneButton with
        // a new widget.
        this.updateDoneState();
    }

    private void addFooterButtons() {
        int bw = 80;
        int by = this.height - 25 - 10;
        int gap = 8;

        if (readOnly) {
            addRenderableWidget(Button.builder(Component.literal("Close"),
                    b -> this.minecraft.setScreen(this.parent))
                    .bounds((this.width - bw) / 2, by, bw, 20).build());
        } else {
            // Three 80-pixel buttons with two 8-pixel gaps give a 256-pixel strip, which is
            // centred.
            int totalW = bw * 3 + gap * 2;
            int sx = (this.width - totalW) / 2;

            addRenderableWidget(Button.builder(Component.literal("Add New"), b -> {
                // For blockstrengths, "=" splits into no tokens, so both fields start empty. The
                // empty block field fails validation and disables Done until it is filled.
                this.entries.add(new ListEntry(isBlockStrengths() ? "=" : ""));
                // Jumps to the end so the new row is in view.
                this.scrollOffset = this.maxScroll();
                this.clampScroll();
                this.rebuildWidgets();
            }).bounds(sx, by, bw, 20).build());

            // Store reference to the actual widget
            this.doneButton = addRenderableWidget(Button.builder(Component.literal("Done"),
                    b -> this.saveAndClose())
                    .bounds(sx + bw + gap, by, bw, 20).build());

            addRenderableWidget(Button.builder(Component.literal("Cancel"),
                    b -> this.minecraft.setScreen(this.parent))
                    .bounds(sx + bw * 2 + gap * 2, by, bw, 20).build());
        }
    }

    // ── Render ─────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Calls Screen's version directly, because this class's renderBackground override is
        // empty.
        super.renderBackground(g, mx, my, pt);

        // Full overlay background
        g.fill(0, 0, this.width, this.height, C_BG_OVERLAY);

        int cl = this.ctLeft(), cr = this.ctRight();
        int ct = this.ctTop(), cb = this.ctBottom();

        // Title & subtitle
        g.drawCenteredString(this.font, this.title, this.width / 2, 8, C_TXT);
        g.drawCenteredString(this.font, this.getSubtitle(),
                this.width / 2, 20, C_TXT_DIM);

        // Column headers
        int iconSp = shouldShowIcon() ? 22 : 0;
        if (isBlockStrengths()) {
            // Must match field1W in init so the Windspeed header lines up with the second field.
            int field1W = cr - cl - iconSp - 110 - 24 - 18;
            g.drawString(this.font, "Block / Tag", cl + iconSp + 4, 34, C_TXT_DIM);
            g.drawString(this.font, "Windspeed", cl + iconSp + field1W + 10, 34, C_TXT_DIM);
        } else {
            g.drawString(this.font, "Value", cl + iconSp + 4, 34, C_TXT_DIM);
        }

        // Dividers
        g.fill(cl, HEADER_H - 1, cr, HEADER_H, C_DIVIDER);
        g.fill(cl, cb, cr, cb + 1, C_DIVIDER);

        // Scissor the content area for row rendering
        g.enableScissor(cl, ct, cr, cb);

        // These loop rules mirror init, so each background lands under the widgets built for that
        // row.
        int maxRows = this.maxVisibleRows();
        int visibleRow = 0;
        int currentRow = 0;
        // The flag flips for every entry, including scrolled-out ones, so each entry keeps its
        // stripe colour as the list scrolls.
        boolean odd = false;
        for (int i = 0; i < this.entries.size(); i++) {
            ListEntry entry = this.entries.get(i);

            if (currentRow >= this.scrollOffset && visibleRow < maxRows) {
                int yPos = ct + visibleRow * ROW_STRIDE;
                int yEnd = yPos + ROW_H;

                boolean hov = mx >= cl && mx < cr && my >= yPos && my < yEnd;
                int bgC = hov ? C_ROW_HOVER : (odd ? C_ROW_ALT : C_ROW);
                g.fill(cl, yPos, cr, yEnd, bgC);

                // Row divider
                g.fill(cl, yEnd - 1, cr, yEnd, C_DIVIDER);

                // Invalid entry indicator
                if (!entry.isValid()) {
                    // A 2-pixel red strip on the left edge marks a row whose entry fails
                    // validation.
                    g.fill(cl, yPos, cl + 2, yPos + ROW_H, C_TXT_INVALID);
                }

                // Block icon — vertically centered in the row
                if (shouldShowIcon() && !entry.cachedItemStack.isEmpty()) {
                    // The 16-pixel icon is drawn 7 pixels down, inside the 22-pixel gutter left of
                    // the first field.
                    int iy = yPos + (ROW_H - ICON_SIZE) / 2;
                    g.renderItem(entry.cachedItemStack, cl + 1, iy);
                }

                visibleRow++;
            }
            currentRow++;
            odd = !odd;
        }

        // Turned off before the widgets and scrollbar are drawn; the scrollbar lies right of the
        // panel and would otherwise be clipped away.
        g.disableScissor();

        // Widgets (EditBoxes, buttons)
        super.render(g, mx, my, pt);

        // ── Scrollbar ───────────────────────────────────────────────
        int totalRows = this.entries.size();
        // Drawn only when there are more entries than visible rows.
        if (totalRows > maxRows) {
            int sbH = cb - ct;
            // The thumb is proportional with a 16-pixel minimum: 192 * 6 / 12 = 96 for 12 entries
            // in 6 rows.
            int thumbH = Math.max(16, sbH * maxRows / totalRows);
            // The long cast keeps offset times track length from overflowing. Example: offset 3 of
            // max 6 on a 96-pixel free track puts the thumb 48 pixels down.
            int thumbY = ct + (this.maxScroll() > 0 ? (int)((long) this.scrollOffset * (sbH - thumbH) / this.maxScroll()) : 0);

            // Lit while dragging or while the pointer is within the scrollbar's column.
            boolean sbHov = mx >= sbX() && mx < sbX() + SCROLLBAR_W;
            g.fill(sbX(), thumbY, sbX() + SCROLLBAR_W, thumbY + thumbH,
                    (this.isDraggingScrollbar || sbHov) ? C_SB_ACTIVE : C_SB_THUMB);
        }
    }

    // Drawn once, under this screen's own panels, at the start of render; Screen.render would draw it again over them.
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    }

    // ── Mouse / scroll ─────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button can start a scrollbar drag.
        if (btn == 0) {
            int ct = this.ctTop(), cb = this.ctBottom();
            int totalRows = this.entries.size();
            int maxRows = this.maxVisibleRows();

            // Scrollbar drag
            if (totalRows > maxRows) {
                // Recomputes the thumb exactly as render does, so the hit test matches what is
                // drawn.
                int sbH = cb - ct;
                int thumbH = Math.max(16, sbH * maxRows / totalRows);
                int thumbY = ct + (this.maxScroll() > 0 ? (int)((long) this.scrollOffset * (sbH - thumbH) / this.maxScroll()) : 0);
                // Only a press on the thumb starts a drag; presses on the track or elsewhere go to
                // the widgets.
                if (mx >= sbX() && mx < sbX() + SCROLLBAR_W && my >= thumbY && my < thumbY + thumbH) {
                    this.isDraggingScrollbar = true;
                    this.sbDragStartY = my;
                    this.sbDragStartScroll = this.scrollOffset;
                    return true;
                }
            }
        }
        // All other presses, including on text fields and buttons, go to Screen's normal handling.
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Any left release ends a drag, wherever the pointer is.
        if (btn == 0) this.isDraggingScrollbar = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (this.isDraggingScrollbar) {
            int ct = this.ctTop(), cb = this.ctBottom();
            int sbH = cb - ct;
            int totalRows = this.entries.size();
            int maxRows = this.maxVisibleRows();
            int thumbH = Math.max(16, sbH * maxRows / totalRows);
            int scrollable = sbH - thumbH;
            if (scrollable > 0) {
                // Maps pixel movement to rows: a 32-pixel drag with maxScroll 6 over a 96-pixel
                // free track moves round(32 * 6 / 96) = 2 rows from the start offset.
                this.scrollOffset = this.sbDragStartScroll
                        + (int) Math.round((my - this.sbDragStartY) * this.maxScroll() / scrollable);
                this.clampScroll();
                // Each drag step rebuilds so the text fields move to the new window.
                this.rebuildWidgets();
            }
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        // A negative wheel delta scrolls toward later entries, one row per notch, stopping at
        // maxScroll.
        if (delta < 0 && this.scrollOffset < this.maxScroll()) {
            this.scrollOffset++;
            this.rebuildWidgets();
            return true;
        }
        if (delta > 0 && this.scrollOffset > 0) {
            this.scrollOffset--;
            this.rebuildWidgets();
            return true;
        }
        // Wheel events at either end pass on to Screen.
        return super.mouseScrolled(mx, my, scrollX, delta);
    }

    @Override
    public void resize(Minecraft mc, int w, int h) {
        super.resize(mc, w, h);
        // The offset is clamped again against the new window height.
        this.clampScroll();
    }

    @Override
    public void onClose() {
        // Escape leaves without calling saveConsumer, which discards the edits just as Cancel
        // does.
        this.minecraft.setScreen(this.parent);
    }

    // ── Helpers ────────────────────────────────────────────────────────

    private boolean isBlockStrengths() {
        return "blockstrengths".equals(this.configKey);
    }

    private boolean shouldShowIcon() {
        // These keys hold block ids or block tags, so their rows reserve the icon gutter.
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
            // An empty list counts as all valid, so Done stays enabled.
            doneButton.active = entries.stream().allMatch(ListEntry::isValid);
        }
    }

    /**
     * part 1 is the first field and part 2 the windspeed field. Blank text is accepted except for
     * blockstrengths. Example: "-5" fails the >= 0 check, and "abc" throws NumberFormatException,
     * which is caught and returns false.
     */
    private boolean validateValue(String value, int part) {
        if (value == null) return false;
        if (value.trim().isEmpty()) return !isBlockStrengths();

        try {
            return switch (this.configKey) {
                case "blockstrengths" -> part == 1
                        ? isValidBlockOrTag(value)
                        : Integer.parseInt(value.trim()) >= 0;
                // The block id must exist in the block registry.
                case "blacklistedblocks", "incinerateblocks" ->
                        { var rl = ResourceLocation.tryParse(value); yield rl != null && BuiltInRegistries.BLOCK.containsKey(rl); }
                // The tag must be present in the block registry.
                case "blacklistedblocktags", "playerplacedwhitelist" -> {
                    var rl = ResourceLocation.tryParse(value);
                    yield rl != null && BuiltInRegistries.BLOCK.getTag(
                            TagKey.create(Registries.BLOCK, rl)).isPresent();
                }
                // Dimensions are checked for syntax only, not against loaded levels.
                case "validdimensions" -> ResourceLocation.tryParse(value) != null;
                // Any unlisted key rejects every non-blank value.
                default -> false;
            };
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The block field of blockstrengths accepts either a registered block id or a present block
     * tag.
     */
    private boolean isValidBlockOrTag(String value) {
        var rl = ResourceLocation.tryParse(value);
        if (rl == null) return false;
        if (BuiltInRegistries.BLOCK.containsKey(rl)) return true;
        return BuiltInRegistries.BLOCK.getTag(
                TagKey.create(Registries.BLOCK, rl)).isPresent();
    }

    private void saveAndClose() {
        if (!entries.stream().allMatch(ListEntry::isValid)) return;
        // Blank rows and a bare "=" are left out of the saved list.
        List<String> newValues = entries.stream()
                .map(ListEntry::toString)
                .filter(s -> !s.isEmpty() && !s.equals("="))
                .collect(Collectors.toList());
        // The consumer gets a new list, and the screen then returns to the parent.
        this.saveConsumer.accept(newValues);
        this.minecraft.setScreen(this.parent);
    }

    // ── Inner entry class ──────────────────────────────────────────────

    private class ListEntry {
        String value1_data;
        /**
         * Null marks a single-field entry; validate and toString branch on it.
         */
        String value2_data;
        boolean isValue1Valid = true;
        boolean isValue2Valid = true;
        /**
         * Empty until init places this row in view; set again on each rebuild.
         */
        Optional<EditBox> value1Widget = Optional.empty();
        Optional<EditBox> value2Widget = Optional.empty();
        Button removeButtonWidget;
        /**
         * The item drawn in the icon gutter; EMPTY means no icon.
         */
        ItemStack cachedItemStack = ItemStack.EMPTY;

        /**
         * Being an inner class, it reads configKey from the enclosing screen. Example:
         * "minecraft:stone=50" splits into "minecraft:stone" and "50", while "=50" yields the
         * single token "50" in the first field and an empty second field.
         */
        ListEntry(String rawValue) {
            if (ListEditorScreen.this.isBlockStrengths()) {
                String[] parts = StringUtils.split(rawValue, '=');
                this.value1_data = parts.length > 0 ? parts[0] : "";
                this.value2_data = parts.length > 1 ? parts[1] : "";
            } else {
                this.value1_data = rawValue;
                this.value2_data = null;
            }
            // No widgets exist yet, so this call only sets the validity flags.
            validate();
            updateIcon();
        }

        void validate() {
            this.isValue1Valid = ListEditorScreen.this.validateValue(value1_data, 1);
            // Valid text is shown light grey and invalid text red.
            value1Widget.ifPresent(w -> w.setTextColor(
                    this.isValue1Valid ? 0xFFE0E0E0 : C_TXT_INVALID));
            // Single-field entries treat the absent second part as valid.
            if (value2_data != null) {
                this.isValue2Valid = ListEditorScreen.this.validateValue(value2_data, 2);
                value2Widget.ifPresent(w -> w.setTextColor(
                        this.isValue2Valid ? 0xFFE0E0E0 : C_TXT_INVALID));
            } else {
                this.isValue2Valid = true;
            }
        }

        boolean isValid() {
            return this.isValue1Valid && this.isValue2Valid;
        }

        void updateIcon() {
            // No icon for keys without icons, or for blank text.
            if (!ListEditorScreen.this.shouldShowIcon()
                    || this.value1_data == null
                    || this.value1_data.trim().isEmpty()) {
                this.cachedItemStack = ItemStack.EMPTY;
                return;
            }
            try {
                var rl = ResourceLocation.tryParse(this.value1_data.trim());
                if (rl == null) {
                    this.cachedItemStack = ItemStack.EMPTY;
                    return;
                }
                if (BuiltInRegistries.BLOCK.containsKey(rl)) {
                    var block = BuiltInRegistries.BLOCK.get(rl);
                    this.cachedItemStack = new ItemStack(block.asItem());
                } else {
                    var tagOpt = BuiltInRegistries.BLOCK.getTag(
                            TagKey.create(Registries.BLOCK, rl));
                    // A tag shows its first member's item; an empty tag shows none.
                    if (tagOpt.isPresent() && tagOpt.get().iterator().hasNext()) {
                        var block = tagOpt.get().iterator().next().value();
                        this.cachedItemStack = new ItemStack(block.asItem());
                    } else {
                        this.cachedItemStack = ItemStack.EMPTY;
                    }
                }
            } catch (Exception e) {
                this.cachedItemStack = ItemStack.EMPTY;
            }
        }

        @Override
        public String toString() {
            // Rebuilds the stored form that saveAndClose collects, for example
            // "minecraft:stone=50".
            return this.value2_data != null
                    ? this.value1_data + "=" + this.value2_data
                    : this.value1_data;
        }
    }
}
