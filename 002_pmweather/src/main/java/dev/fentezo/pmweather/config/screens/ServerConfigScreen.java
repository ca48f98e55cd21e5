/*
 * Presents the mod's server settings as a scrollable list of collapsible categories and edits them
 * in place. The constructor decides whether editing is allowed and builds the categories. init
 * creates widgets only for the rows left on screen at the current scroll offset, and render,
 * mouseClicked and init all walk the same row sequence so that backgrounds, clicks and widgets
 * line up. Edited values collect in pendingChanges and are written only when Done is pressed:
 * straight into ServerConfig in singleplayer, or as a packet otherwise. List options bypass that
 * map and are applied through a separate editor.
 */
package dev.fentezo.pmweather.config.screens;

import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.networking.ModNetworking;
import dev.fentezo.pmweather.networking.PacketUpdateServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A scrollable server-config editor with a mouse-wheel + scrollbar
 * scrolling system. On a local server it edits ServerConfig directly,
 * otherwise it sends a packet to the server.
 */
@OnlyIn(Dist.CLIENT)
public class ServerConfigScreen extends Screen {

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int HEADER_H    = 44;
    /**
     * Reserved at the bottom for the Done/Cancel or Close buttons; ctBottom subtracts it from the
     * screen height.
     */
    private static final int FOOTER_H    = 38;
    /**
     * The header is 2 px shorter than the 30 px row pitch, so a thin gap shows below each header.
     * mouseClicked only toggles a category within these 28 px.
     */
    private static final int CAT_H       = 28;   // category row height
    private static final int CAT_GAP     = 2;
    private static final int OPT_H       = 30;   // option row height
    private static final int OPT_GAP     = 2;
    /**
     * The pitch that every row position is computed from, for categories and options alike.
     * maxVisibleRows divides the content height by it, so changing it changes how many rows fit.
     */
    private static final int ROW_H       = 30;   // each row (cat or opt)
    /**
     * The thumb is drawn just outside the panel's right edge, at ctRight + SB_MARGIN, so it never
     * overlaps the option widgets.
     */
    private static final int SCROLLBAR_W = 3;
    private static final int SB_MARGIN   = 4;    // gap between panel edge and scrollbar
    /**
     * The panel width is capped here, and it also keeps 30 px free on each side. At a width of 854
     * the panel is 520 wide starting at x=167; at a width of 400 it is 340 wide starting at x=30.
     */
    private static final int PANEL_MAX_W = 520;

    // ── Colours ───────────────────────────────────────────────────────────────
    private static final int C_CAT        = 0xBB111111;  // category header bg
    private static final int C_CAT_HOVER  = 0xBB222222;
    private static final int C_OPT        = 0x88080808;  // option row bg (even)
    private static final int C_OPT_ALT    = 0x88101010;  // option row bg (odd)
    private static final int C_OPT_HOVER  = 0x99181818;
    private static final int C_DIVIDER    = 0x55FFFFFF;
    private static final int C_TXT        = 0xFFFFFFFF;
    private static final int C_TXT_DIM    = 0xFF888888;
    private static final int C_TXT_UNSAVED= 0xFFDDAA44;
    private static final int C_SB_THUMB   = 0xFF555555;
    private static final int C_SB_ACTIVE  = 0xFFAAAAAA;
    private static final int C_BG_OVERLAY = 0xAA000000;

    // ── State ─────────────────────────────────────────────────────────────────
    private final Screen parent;
    /**
     * Filled once by buildCategories and never changed afterwards. Only the expanded flag of each
     * category changes, which alters totalRows.
     */
    private final List<ConfigCategory> categories = new ArrayList<>();
    /**
     * Maps a config key to an edited Boolean, Integer or Double that differs from the stored
     * value. Keys whose edit returns to the stored value are removed, so the size shown as "n
     * unsaved" counts real differences only.
     */
    private final Map<String, Object> pendingChanges = new HashMap<>();
    /**
     * Fixed at construction. It gates whether buttons are active, whether edit boxes accept typing
     * and which footer buttons appear.
     */
    private final boolean canEdit;
    /**
     * Null when editing is allowed; otherwise it replaces the grey subtitle in the header.
     */
    private final Component disabledReason;

    // Scroll state — counted in *rows*, not pixels
    private int scrollOffset = 0; // rows currently scrolled past
    /**
     * True from a left press on the scrollbar thumb until the left button is released. While it is
     * set, mouseDragged converts mouse movement into rows.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * The drag is measured from where it started, not from the previous event, so rounding to
     * whole rows does not accumulate over many small moves.
     */
    private double sbDragStartY = 0;
    private int sbDragStartScroll = 0;

    // ── Computed layout ───────────────────────────────────────────────────────

    /** Top Y of the content area. */
    private int ctTop()    { return HEADER_H; }
    /** Bottom Y of the content area. */
    private int ctBottom() { return height - FOOTER_H; }
    /** Usable height for content. */
    private int ctHeight() { return ctBottom() - ctTop(); }
    /** Content panel width. */
    private int ctWidth()  { return Math.min(PANEL_MAX_W, width - 60); }
    /** Left edge of content panel. */
    private int ctLeft()   { return (width - ctWidth()) / 2; }
    /** Right edge of content panel. */
    private int ctRight()  { return ctLeft() + ctWidth(); }
    /** Scrollbar X position. */
    private int sbX()      { return ctRight() + SB_MARGIN; }

    /** Total number of visible rows (categories + visible options). */
    private int totalRows() {
        // One row per category header plus one per option of each expanded category. With all
        // seven categories collapsed this is 7; with all expanded it is 7 + 41 = 48.
        int rows = 0;
        for (ConfigCategory cat : categories) {
            rows++; // category header row
            if (cat.expanded) rows += cat.options.size();
        }
        return rows;
    }

    /** Maximum full rows that fit at once. */
    private int maxVisibleRows() {
        // Only whole rows count, and the floor of 1 keeps a tiny window showing at least one row.
        // Example: height 240 gives a content height of 240-38-44 = 158, and 158/30 = 5 rows.
        return Math.max(1, ctHeight() / ROW_H);
    }

    /** Maximum scroll offset in rows. */
    private int maxScroll() {
        // The offset at which the last row sits at the bottom. With 7 rows and 5 visible it is 2;
        // when everything fits it is 0.
        return Math.max(0, totalRows() - maxVisibleRows());
    }

    /**
     * Must run after anything that lowers totalRows or maxVisibleRows (collapsing a category,
     * resizing), or the offset could point past the end and leave empty space at the bottom.
     */
    private void clampScroll() {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
    }

    // ── Constructor ───────────────────────────────────────────────────────────

    public ServerConfigScreen(Screen parent) {
        // The title string is drawn centred at the top by render.
        super(Component.literal("Server Config"));
        this.parent = parent;

        // A local game is always editable. On a remote server the player needs permission level 2;
        // a null player (no world yet) falls to the read-only branch.
        if (Minecraft.getInstance().isSingleplayer()) {
            canEdit = true;
            disabledReason = null;
        } else if (Minecraft.getInstance().player != null && Minecraft.getInstance().player.hasPermissions(2)) {
            canEdit = true;
            disabledReason = null;
        } else {
            canEdit = false;
            disabledReason = Component.literal("Requires operator permissions")
                    .withStyle(ChatFormatting.YELLOW);
        }

        buildCategories();
    }

    // ── Category / option definitions ─────────────────────────────────────────

    private void buildCategories() {
        // The key strings must match the names ServerConfig recognises in its get and set methods.
        // Each numeric option's min and max feed both the clamping in init's responder and the
        // range label drawn in render.
        ConfigCategory modules = cat("Modules", "Feature toggles");
        modules.add(bool("dodamage",            "Do Damage",           "Whether damage should be done by weather"));
        modules.add(bool("dowildfires",         "Do Wildfires",        "Whether the mod's custom fire system is used"));
        modules.add(bool("dotornadoes",         "Do Tornadoes",        "Whether tornadoes should be possible"));
        modules.add(bool("docyclones",          "Do Cyclones",         "Whether cyclones should be possible"));
        modules.add(bool("dosqualls",           "Do Squalls",          "Whether squalls should be possible"));
        modules.add(bool("dodebarking",         "Do Debarking",        "Whether debarking will be applied to logs"));
        modules.add(bool("doseasons",           "Do Seasons",          "Whether seasons exist"));
        modules.add(bool("seasonalcrops",       "Seasonal Crops",      "Whether temperatures affect crop growth and death"));
        categories.add(modules);

        ConfigCategory spawning = cat("Spawning", "Spawn rates & conditions");
        spawning.add(intOpt("spawnrange",                       "Spawn Range",                256, 2048, "Range within which clouds and storms will spawn from players"));
        spawning.add(intOpt("chanceinonesquall",                "Squall Chance (1 in X)",     1,   100,  "1 in x chance that a spawning storm will spawn as a squall"));
        spawning.add(intOpt("chanceinonecyclone",               "Cyclone Chance (1 in X)",    1,   100,  "1 in x chance that a spawning storm will spawn as a cyclone"));
        spawning.add(intOpt("chanceinonestage1",                "Stage 1 Chance (1 in X)",    1,   100,  "1 in x chance that a storm will progress to stage 1"));
        spawning.add(intOpt("chanceinonestage2",                "Stage 2 Chance (1 in X)",    1,   100,  "1 in x chance that a storm will progress to stage 2"));
        spawning.add(intOpt("chanceinonestage3",                "Stage 3 Chance (1 in X)",    1,   100,  "1 in x chance that a storm will progress to stage 3/tornado"));
        spawning.add(dblOpt("stormspawnchanceperminute",        "Spawn Chance/Min",             0.0, 1.0,  "Chance a storm will spawn each minute"));
        spawning.add(bool  ("environmentsystem",                "Environment System",                      "Whether spawn chance is affected by the game environment"));
        spawning.add(dblOpt("riskcurve",                        "Risk Curve",                   0.5, 2.0,  "Risk curve, higher is rarer"));
        spawning.add(intOpt("maxstorms",                        "Max Storms",                   1,   10,   "Maximum number of active storms allowed to spawn"));
        categories.add(spawning);

        ConfigCategory storms = cat("Storms", "Behaviour & damage");
        storms.add(dblOpt("squallstrengthmultiplier",           "Squall Strength Mult.",        0.0, 2.0,   "Multiplier of squall windspeeds"));
        storms.add(intOpt("snowaccumulationheight",             "Snow Accumulation Height",     0,   8,     "Maximum precipitation accumulation, 0 = off"));
        storms.add(list  ("blockstrengths",                     "Block Strengths",                          "List of blocks and respective windspeed at which they get damaged"));
        storms.add(list  ("blacklistedblocks",                  "Blacklisted Blocks",                       "List of blocks not allowed to be damaged"));
        storms.add(list  ("blacklistedblocktags",               "Blacklisted Block Tags",                   "List of block tags not allowed to be damaged"));
        storms.add(list  ("playerplacedwhitelist",              "Player Placed Whitelist",                  "Block tags allowed to be damaged when blacklisted if placed by a player"));
        storms.add(dblOpt("stormsize",                          "Storm Size",                   128.0, 512.0, "Size of storms"));
        storms.add(intOpt("maxtornadowidth",                    "Max Tornado Width",            100,  1000,  "Maximum width of tornadoes"));
        storms.add(bool  ("aimatplayer",                        "Aim at Player",                           "Whether storms will aim at the player when strengthening into a tornado"));
        storms.add(dblOpt("aimatplayeroffset",                  "Aim at Player Offset",         0.0, 1024.0,"Random range of blocks that storms will aim at around players"));
        storms.add(intOpt("maxblocksdamagedpertick",            "Max Blocks Damaged/Tick",      5000, 40000, "Maximum number of blocks allowed to be damaged by a tornado per tick"));
        storms.add(bool  ("damageevery5thtick",                 "Damage Every 5th Tick",                   "Whether damage should run every tick (off) or every 5th tick (on)"));
        categories.add(storms);

        ConfigCategory global = cat("Global", "Weather & world settings");
        global.add(dblOpt("overcastpercent",                    "Overcast Percent",             0.0, 1.4,  "Overcast modifier"));
        global.add(dblOpt("rainstrength",                       "Rain Strength",                0.0, 1.25, "Rain modifier"));
        global.add(dblOpt("layer0height",                       "Layer 0 Height",               150.0, 350.0,  "Height of first cloud layer"));
        global.add(dblOpt("layercheight",                       "Layer C Height",               1000.0, 3000.0, "Height of cirrus cloud layer"));
        global.add(dblOpt("backgroundwindmultiplier",           "Background Wind Mult.",        0.0, 4.0,  "Multiplier of base windspeeds"));
        global.add(list  ("validdimensions",                    "Valid Dimensions",                        "List of valid dimensions for spawning weather"));
        global.add(intOpt("monthlength",                        "Month Length (Days)",          1,   31,   "Length of months for seasons"));
        categories.add(global);

        ConfigCategory fire = cat("Fire", "Wildfire & heat");
        fire.add(list("incinerateblocks",           "Incinerate Blocks",       "List of blocks to be incinerated in high temperatures from fires"));
        fire.add(bool("allownonlightningfiresources","Non-Lightning Fire Sources",              "Whether sources other than lightning can start PMWeather fires"));
        categories.add(fire);

        ConfigCategory blockData = cat("Block Data", "Tracking & conversion");
        blockData.add(bool("largedataconversion",   "Large Data Conversion",                   "Whether the server will perform one-time data conversion from the legacy global list system to the new per-chunk block data system"));
        categories.add(blockData);

        ConfigCategory etc = cat("Etc", "Miscellaneous");
        etc.add(bool("requirewsr88d",               "Require WSR-88D",                         "Whether radar blocks require a completed WSR-88D to be nearby for display"));
        categories.add(etc);
    }

    // ── Screen lifecycle ──────────────────────────────────────────────────────

    @Override
    protected void init() {
        // rebuildWidgets re-enters here after every scroll, toggle or expand, so the widget set
        // always matches the rows visible at that moment.
        super.init();
        // Clamped before walking the rows, so a stale offset after a collapse or resize cannot
        // skip every row.
        clampScroll();

        // Build widgets only for currently-visible rows
        int ctrlW = 110;
        // The control column is 110 px wide with 4 px to spare at the panel's right edge. render
        // places the range label using the same numbers, so the two must change together.
        int ctrlX = ctRight() - ctrlW - 4;

        // currentRow indexes the full row sequence; visibleRow counts rows actually placed on
        // screen. A row is shown only once currentRow reaches scrollOffset and while fewer than
        // maxRows have been placed.
        int maxRows = maxVisibleRows();
        int currentRow = 0;
        int visibleRow = 0;

        // The category header rows get no widget, but they must still advance both counters so
        // option widgets land at the same y as the rows render draws.
        for (ConfigCategory cat : categories) {
            // Category header (row currentRow)
            if (currentRow >= scrollOffset && visibleRow < maxRows) {
                // no button needed, rendered manually
                visibleRow++;
            }
            currentRow++;

            if (cat.expanded) {
                for (ConfigOption opt : cat.options) {
                    if (currentRow >= scrollOffset && visibleRow < maxRows) {
                        int yPos = ctTop() + visibleRow * ROW_H;
                        // Centres a 20 px widget vertically in a 30 px option row, i.e. 5 px below
                        // the row top.
                        int widgetY = yPos + (OPT_H - 20) / 2;
                        switch (opt.type) {
                            case BOOLEAN -> {
                                // Reads the pending value if one exists, so an edit survives the
                                // widget rebuilds caused by scrolling.
                                boolean val = getBool(opt.key);
                                Button btn = Button.builder(
                                        Component.literal(val ? "ON" : "OFF"),
                                        button -> {
                                            // Flips the current effective value, pending or
                                            // stored. If the result equals the stored config
                                            // value, the pending entry is dropped instead, so
                                            // toggling twice leaves nothing unsaved.
                                            boolean v = !getBool(opt.key);
                                            if (v != ServerConfig.getBooleanValue(opt.key)) setBool(opt.key, v);
                                            else pendingChanges.remove(opt.key);
                                            // Rebuilding is what updates the ON/OFF label, since
                                            // the button text is fixed at creation.
                                            rebuildWidgets();
                                        })
                                    .bounds(ctrlX, widgetY, ctrlW, 20).build();
                                // Inactive buttons ignore clicks, so read-only players can see
                                // values but not change them.
                                btn.active = canEdit;
                                if (opt.tooltip != null)
                                    btn.setTooltip(Tooltip.create(Component.literal(opt.tooltip)));
                                addRenderableWidget(btn);
                            }
                            case LIST -> {
                                // The label shows the stored list size, not pending edits, because
                                // list changes never go through pendingChanges.
                                List<String> lst = ServerConfig.getListValue(opt.key);
                                String label = lst.isEmpty() ? "Empty" : lst.size() + " entries";
                                Button btn = Button.builder(Component.literal(label),
                                        button -> openListEditor(opt.key, opt.displayName))
                                    .bounds(ctrlX, widgetY, ctrlW, 20).build();
                                btn.active = canEdit;
                                if (opt.tooltip != null)
                                    btn.setTooltip(Tooltip.create(Component.literal(opt.tooltip)));
                                addRenderableWidget(btn);
                            }
                            case INT, DOUBLE -> {
                                // A pending value wins over the stored one, so a typed number
                                // reappears after the rebuilds that scrolling triggers.
                                String cur = pendingChanges.containsKey(opt.key)
                                    ? String.valueOf(pendingChanges.get(opt.key))
                                    : opt.type == ConfigType.INT
                                        ? String.valueOf(ServerConfig.getIntValue(opt.key))
                                        : String.valueOf(ServerConfig.getDoubleValue(opt.key));
                                EditBox box = new EditBox(font, ctrlX, widgetY, ctrlW, 20, Component.empty());
                                box.setValue(cur);
                                // The responder runs on every text change. Text that does not
                                // parse (empty, a lone "-") throws and is ignored, which leaves
                                // the previous pending value in place.
                                box.setResponder(text -> {
                                    try {
                                        if (opt.type == ConfigType.INT) {
                                            int v = Integer.parseInt(text.trim());
                                            // Numeric options always carry min and max. The value
                                            // is clamped before comparison: typing 150 into a
                                            // 1–100 field records 100, while the box still shows
                                            // the typed text until the next rebuild.
                                            if (opt.min != null) v = (int)Math.max(opt.min, Math.min(opt.max, v));
                                            // As with booleans, matching the stored value removes
                                            // the pending entry instead of adding one.
                                            if (v != ServerConfig.getIntValue(opt.key)) setInt(opt.key, v);
                                            else pendingChanges.remove(opt.key);
                                        } else {
                                            double v = Double.parseDouble(text.trim());
                                            if (opt.min != null) v = Math.max(opt.min, Math.min(opt.max, v));
                                            if (v != ServerConfig.getDoubleValue(opt.key)) setDbl(opt.key, v);
                                            else pendingChanges.remove(opt.key);
                                        }
                                    } catch (NumberFormatException ignored) {}
                                });
                                // Non-editable boxes still show the current value and tooltip.
                                box.setEditable(canEdit);
                                if (opt.tooltip != null)
                                    box.setTooltip(Tooltip.create(Component.literal(opt.tooltip)));
                                addRenderableWidget(box);
                            }
                        }
                        visibleRow++;
                    }
                    currentRow++;
                }
            }
        }

        // Added after the row widgets, on every rebuild, so the footer is recreated each time
        // together with the rows.
        addFooterButtons();
    }

    private void addFooterButtons() {
        // Centres a 20 px button in the 38 px footer: its top is at height - 19 - 10. Each button
        // is 80 px wide.
        int bw = 80, by = height - FOOTER_H / 2 - 10;
        // Editable screens get Done and Cancel centred as a pair with an 8 px gap (168 px in
        // total); read-only screens get a single centred Close.
        if (canEdit) {
            int gap = 8;
            int totalW = bw * 2 + gap;
            int sx = (width - totalW) / 2;
            addRenderableWidget(Button.builder(Component.literal("Done"),
                    b -> { if (!pendingChanges.isEmpty()) applyChanges(); minecraft.setScreen(parent); })
                .bounds(sx, by, bw, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancel"),
                    b -> minecraft.setScreen(parent))
                .bounds(sx + bw + gap, by, bw, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.literal("Close"),
                    b -> minecraft.setScreen(parent))
                .bounds((width - bw) / 2, by, bw, 20).build());
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Calls Screen's own background drawing directly, because this class overrides
        // renderBackground to draw nothing.
        super.renderBackground(g, mx, my, pt);

        int cl = ctLeft(), cr = ctRight();
        int ct = ctTop(),  cb = ctBottom();

        // ── Header ────────────────────────────────────────────────────────────
        g.fill(0, 0, width, height, C_BG_OVERLAY);
        // A one-pixel divider along the bottom edge of the header, spanning only the panel width.
        g.fill(cl, HEADER_H - 1, cr, HEADER_H, C_DIVIDER);
        g.drawCenteredString(font, title, width / 2, 10, C_TXT);

        Component sub = disabledReason != null ? disabledReason
            : Component.literal("pmweather").withStyle(ChatFormatting.DARK_GRAY);
        g.drawCenteredString(font, sub, width / 2, 22,
                disabledReason != null ? C_TXT_UNSAVED : C_TXT_DIM);

        // Shown at the panel's right edge in amber, so the user can tell that Done will send
        // something.
        if (!pendingChanges.isEmpty()) {
            int n = pendingChanges.size();
            String msg = n + " unsaved";
            g.drawString(font, msg, cr - font.width(msg), 10, C_TXT_UNSAVED);
        }

        // The matching divider at the top edge of the footer.
        g.fill(cl, cb, cr, cb + 1, C_DIVIDER);

        // Clip to content area so rows scrolled above/below are hidden
        g.enableScissor(cl, ct, cr, cb);

        // ── Category & option rows ────────────────────────────────────────────
        int maxRows = maxVisibleRows();
        int currentRow = 0;
        int visibleRow = 0;
        // Flips once per option of every expanded category, even rows scrolled out of view, so
        // each option keeps its stripe shade as the list scrolls.
        boolean odd = false;

        for (ConfigCategory cat : categories) {
            // Uses the same visibility test and counters as init, so this header background sits
            // exactly where init left a gap between widgets.
            if (currentRow >= scrollOffset && visibleRow < maxRows) {
                int yPos = ct + visibleRow * ROW_H;
                // The hover test covers only the 28 px header band, which is the same band
                // mouseClicked treats as the toggle target.
                boolean hov = mx >= cl && mx < cr && my >= yPos && my < yPos + CAT_H;
                g.fill(cl, yPos, cr, yPos + CAT_H, hov ? C_CAT_HOVER : C_CAT);
                g.fill(cl, yPos + CAT_H - 1, cr, yPos + CAT_H, C_DIVIDER);

                // Chevron triangle
                drawChevron(g, cl + 8, yPos + CAT_H / 2 - 3, cat.expanded);

                g.drawString(font, cat.name, cl + 22, yPos + CAT_H / 2 - 4, C_TXT);
                // The count ignores the expanded state, so a collapsed category still shows how
                // many options it holds.
                String hint = cat.options.size() + (cat.options.size() == 1 ? " option" : " options");
                g.drawString(font, hint, cr - font.width(hint) - 8, yPos + CAT_H / 2 - 4, C_TXT_DIM);
                visibleRow++;
            }
            currentRow++;

            if (cat.expanded) {
                for (ConfigOption opt : cat.options) {
                    if (currentRow >= scrollOffset && visibleRow < maxRows) {
                        int yPos = ct + visibleRow * ROW_H;
                        boolean hov = mx >= cl && mx < cr && my >= yPos && my < yPos + OPT_H;
                        // Hover takes priority over the alternating stripe colour.
                        g.fill(cl, yPos, cr, yPos + OPT_H, hov ? C_OPT_HOVER : (odd ? C_OPT_ALT : C_OPT));
                        g.fill(cl, yPos + OPT_H - 1, cr, yPos + OPT_H, C_DIVIDER);

                        g.drawString(font, opt.displayName, cl + 10, yPos + OPT_H / 2 - 4, C_TXT);

                        // Only INT and DOUBLE options have bounds, so boolean and list rows get no
                        // range label.
                        if (opt.min != null) {
                            String range = fmtNum(opt.min) + "–" + fmtNum(opt.max);
                            // Repeats init's control position (cr - 110 - 4) and right-aligns the
                            // range 6 px to its left, e.g. "1–100" for the chance options.
                            int ctrlX = cr - 110 - 4;
                            g.drawString(font, range, ctrlX - font.width(range) - 6,
                                    yPos + OPT_H / 2 - 4, C_TXT_DIM);
                        }
                        visibleRow++;
                    }
                    currentRow++;
                    odd = !odd;
                }
            }
        }

        // The widgets below are drawn unclipped. This is possible because init only creates
        // widgets for rows that fit inside the content area.
        g.disableScissor();

        // ── Widgets ───────────────────────────────────────────────────────────
        super.render(g, mx, my, pt);

        // ── Scrollbar ─────────────────────────────────────────────────────────
        int totalRows = totalRows();
        // No scrollbar is drawn when every row fits.
        if (totalRows > maxRows) {
            int sbH = cb - ct;
            // Thumb height is proportional to the fraction of rows visible, with a 16 px minimum.
            // Example: content height 158, 5 of 7 rows visible → 158*5/7 = 112 px.
            int thumbH = Math.max(16, sbH * maxRows / totalRows);
            // Maps the offset linearly onto the free track. Continuing the example, offset 1 of
            // maxScroll 2 gives 44 + 1*(158-112)/2 = 67. The long cast keeps the product from
            // overflowing.
            int thumbY = ct + (maxScroll() > 0 ? (int)((long)scrollOffset * (sbH - thumbH) / maxScroll()) : 0);
            // Hover checks only the x range, so the thumb brightens whenever the mouse is in the
            // scrollbar column at any height.
            boolean sbHov = mx >= sbX() && mx < sbX() + SCROLLBAR_W;
            g.fill(sbX(), thumbY, sbX() + SCROLLBAR_W, thumbY + thumbH,
                    (isDraggingScrollbar || sbHov) ? C_SB_ACTIVE : C_SB_THUMB);
        }
    }

    // Drawn once, under this screen's own panels, at the start of render; Screen.render would draw it again over them.
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    }

    /** Draws a small pixel chevron pointing right (collapsed) or down (expanded). */
    private void drawChevron(GuiGraphics g, int x, int y, boolean open) {
        // Single-pixel rects approximate the chevron
        int col = C_SB_ACTIVE;
        // Each branch draws seven pixels with one-pixel steps. The right-pointing shape is 4 wide
        // and 7 tall; the downward shape is 7 wide and 4 tall, which is why render offsets y by 3
        // from the row's middle.
        if (!open) {
            // ▶ pointing right
            g.fill(x,     y,   x + 1, y + 1, col);
            g.fill(x + 1, y + 1, x + 2, y + 2, col);
            g.fill(x + 2, y + 2, x + 3, y + 3, col);
            g.fill(x + 3, y + 3, x + 4, y + 4, col);
            g.fill(x + 2, y + 4, x + 3, y + 5, col);
            g.fill(x + 1, y + 5, x + 2, y + 6, col);
            g.fill(x,     y + 6, x + 1, y + 7, col);
        } else {
            // ▼ pointing down
            g.fill(x,     y,   x + 1, y + 1, col);
            g.fill(x + 6, y,   x + 7, y + 1, col);
            g.fill(x + 1, y + 1, x + 2, y + 2, col);
            g.fill(x + 5, y + 1, x + 6, y + 2, col);
            g.fill(x + 2, y + 2, x + 3, y + 3, col);
            g.fill(x + 4, y + 2, x + 5, y + 3, col);
            g.fill(x + 3, y + 3, x + 4, y + 4, col);
        }
    }

    private String fmtNum(double v) {
        // Whole values print without a decimal point, e.g. 256.0 prints as "256" while 0.5 stays
        // "0.5". This lets integer and double bounds share one label format.
        return v == Math.floor(v) && !Double.isInfinite(v) ? String.valueOf((int)v) : String.valueOf(v);
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button starts a drag or toggles a category; other buttons go straight to
        // the default handling.
        if (btn == 0) {
            int cl = ctLeft(), cr = ctRight(), ct = ctTop(), cb = ctBottom();

            // Scrollbar
            int maxRows = maxVisibleRows();
            int totalRows = totalRows();
            // The thumb geometry is recomputed exactly as in render, so the clickable area matches
            // the drawn thumb. Clicks on the empty track above or below the thumb fall through
            // without scrolling.
            if (totalRows > maxRows) {
                int sbH = cb - ct;
                int thumbH = Math.max(16, sbH * maxRows / totalRows);
                int thumbY = ct + (maxScroll() > 0 ? (int)((long)scrollOffset * (sbH - thumbH) / maxScroll()) : 0);
                if (mx >= sbX() && mx < sbX() + SCROLLBAR_W && my >= thumbY && my < thumbY + thumbH) {
                    isDraggingScrollbar = true;
                    sbDragStartY = my;
                    // Records the starting point that mouseDragged measures every later movement
                    // against.
                    sbDragStartScroll = scrollOffset;
                    return true;
                }
            }

            // Category header clicks
            if (mx >= cl && mx < cr && my >= ct && my < cb) {
                // Replays the row walk from init and render to find which header, if any, lies
                // under the cursor. Option rows only advance the counters.
                int currentRow = 0;
                int visibleRow = 0;
                for (ConfigCategory cat : categories) {
                    if (currentRow >= scrollOffset && visibleRow < maxRows) {
                        int yPos = ct + visibleRow * ROW_H;
                        // Clicks in the 2 px gap under a header or on an option row do not match
                        // and continue to the widgets.
                        if (my >= yPos && my < yPos + CAT_H) {
                            cat.expanded = !cat.expanded;
                            // Collapsing can shrink totalRows below what the current offset
                            // assumes, so the offset is clamped before the widgets are rebuilt for
                            // the new row layout.
                            clampScroll();
                            rebuildWidgets();
                            return true;
                        }
                        visibleRow++;
                    }
                    currentRow++;
                    if (cat.expanded) {
                        for (int i = 0; i < cat.options.size(); i++) {
                            if (currentRow >= scrollOffset && visibleRow < maxRows)
                                visibleRow++;
                            currentRow++;
                        }
                    }
                }
            }
        }
        // Passes clicks on to Screen, which routes them to the buttons and edit boxes.
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Ends any drag on the left-button release, even when the release happens off the
        // scrollbar.
        if (btn == 0) isDraggingScrollbar = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // While a drag is active the event is always consumed, even when nothing scrolls, so
        // widgets under the cursor do not receive it.
        if (isDraggingScrollbar) {
            int ct = ctTop(), cb = ctBottom();
            int sbH = cb - ct;
            int maxRows = maxVisibleRows();
            int totalRows = totalRows();
            // Same thumb size as render and mouseClicked; the pixel travel available to the thumb
            // is sbH - thumbH.
            int thumbH = Math.max(16, sbH * maxRows / totalRows);
            int scrollable = sbH - thumbH;
            if (scrollable > 0) {
                // Converts pixels to rows by the ratio of maxScroll to track length. Example: with
                // maxScroll 2 and a 46 px track, moving 23 px gives round(23*2/46) = 1 row past
                // the starting offset.
                scrollOffset = sbDragStartScroll + (int)Math.round(
                    (my - sbDragStartY) * maxScroll() / scrollable);
                clampScroll();
                // Rebuilds on every drag event that passes the check above, so widgets follow the
                // thumb continuously.
                rebuildWidgets();
            }
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        // Use delta as-is: negative = scroll down, positive = scroll up
        if (delta < 0 && scrollOffset < maxScroll()) {
            // One row per wheel event regardless of the size of delta, and only while not already
            // at the end.
            scrollOffset++;
            rebuildWidgets();
            return true;
        }
        // The mirror of the check above: moves up one row unless already at the top.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            rebuildWidgets();
            return true;
        }
        // At either limit the event is passed on to the default handling instead of being
        // consumed.
        return super.mouseScrolled(mx, my, scrollX, delta);
    }

    @Override
    public void resize(Minecraft mc, int w, int h) {
        super.resize(mc, w, h);
        // Resizing changes ctHeight and so maxVisibleRows and maxScroll; clamping keeps the offset
        // within the new limit.
        clampScroll();
    }

    // ── Change helpers ────────────────────────────────────────────────────────

    private boolean getBool(String key) {
        // A pending entry stored under this key is assumed to be a Boolean, as only setBool writes
        // booleans.
        return pendingChanges.containsKey(key)
            ? (Boolean) pendingChanges.get(key)
            : ServerConfig.getBooleanValue(key);
    }
    /**
     * Always adds or overwrites an entry; callers decide whether the value actually differs from
     * the stored one.
     */
    private void setBool(String key, boolean v) { pendingChanges.put(key, v); }

    /**
     * Reads a pending Integer first, otherwise the stored value, mirroring getBool.
     */
    private int getInt(String key) {
        return pendingChanges.containsKey(key)
            ? (Integer) pendingChanges.get(key)
            : ServerConfig.getIntValue(key);
    }
    /**
     * Integer counterpart of setBool; the INT edit-box responder calls it with a clamped value.
     */
    private void setInt(String key, int v) { pendingChanges.put(key, v); }

    /**
     * Reads a pending Double first, otherwise the stored value.
     */
    private double getDbl(String key) {
        return pendingChanges.containsKey(key)
            ? (Double) pendingChanges.get(key)
            : ServerConfig.getDoubleValue(key);
    }
    /**
     * Double counterpart of setBool; the DOUBLE edit-box responder calls it with a clamped value.
     */
    private void setDbl(String key, double v) { pendingChanges.put(key, v); }

    /**
     * Called only from Done, and only when the map is non-empty. In singleplayer the map holds
     * only Boolean, Integer or Double values, since lists never pass through it, so the three
     * branches cover every entry.
     */
    private void applyChanges() {
        if (Minecraft.getInstance().isSingleplayer()) {
            for (Map.Entry<String, Object> e : pendingChanges.entrySet()) {
                Object v = e.getValue();
                if      (v instanceof Boolean b) ServerConfig.setBooleanValue(e.getKey(), b);
                else if (v instanceof Integer i) ServerConfig.setIntValue(e.getKey(), i);
                else if (v instanceof Double  d) ServerConfig.setDoubleValue(e.getKey(), d);
            }
            // Saves the config spec once after all values are set, not once per key.
            ServerConfig.SPEC.save();
        } else {
            // On a remote server the whole map goes in a single packet. The local ServerConfig is
            // not touched here.
            ModNetworking.sendToServer(new PacketUpdateServerConfig(pendingChanges));
        }
    }

    /**
     * List edits skip pendingChanges entirely. Whenever the editor invokes the callback, the new
     * list is applied immediately, independent of this screen's Done and Cancel.
     */
    private void openListEditor(String key, String displayName) {
        List<String> cur = ServerConfig.getListValue(key);
        // Passes this screen as the parent, so returning from the editor rebuilds it with a
        // refreshed entry count. The final argument is the inverse of canEdit.
        minecraft.setScreen(new ListEditorScreen(this, key, displayName, cur, newVals -> {
            if (Minecraft.getInstance().isSingleplayer()) {
                ServerConfig.setListValue(key, newVals);
                ServerConfig.SPEC.save();
            } else {
                // A one-entry map so that only this list key is sent, reusing the same packet type
                // that Done uses.
                Map<String, Object> ch = new HashMap<>();
                ch.put(key, newVals);
                ModNetworking.sendToServer(new PacketUpdateServerConfig(ch));
            }
        }, !canEdit));
    }

    // ── Definition helpers ────────────────────────────────────────────────────

    private ConfigCategory cat(String name, String subtitle) {
        return new ConfigCategory(name, subtitle);
    }
    /**
     * Boolean and list options pass null bounds, which render and the numeric responder check
     * before using min and max.
     */
    private ConfigOption bool(String k, String dn, String tt) {
        return new ConfigOption(k, dn, ConfigType.BOOLEAN, null, null, tt);
    }
    private ConfigOption list(String k, String dn, String tt) {
        return new ConfigOption(k, dn, ConfigType.LIST, null, null, tt);
    }
    /**
     * Integer bounds are widened to double so that every bounded option shares the record's Double
     * fields; the INT responder casts the clamped result back to int.
     */
    private ConfigOption intOpt(String k, String dn, int mn, int mx, String tt) {
        return new ConfigOption(k, dn, ConfigType.INT, (double)mn, (double)mx, tt);
    }
    private ConfigOption dblOpt(String k, String dn, double mn, double mx, String tt) {
        return new ConfigOption(k, dn, ConfigType.DOUBLE, mn, mx, tt);
    }

    /**
     * Selects both the widget that init builds and how values are parsed and applied.
     */
    private enum ConfigType { BOOLEAN, INT, DOUBLE, LIST }

    /**
     * @param key         Config key
     * @param displayName Label shown to user
     * @param type        Data type
     * @param min         Min value for INT/DOUBLE, or null
     * @param max         Max value for INT/DOUBLE, or null
     * @param tooltip     Hover tooltip, or null
     */
    private record ConfigOption(
        String key,
        String displayName,
        ConfigType type,
        Double min,
        Double max,
        String tooltip
    ) {}

    /**
     * Holds one category's options in the order they were added, and that order is their display
     * order.
     */
    private static class ConfigCategory {
        final String name;
        final String subtitle;
        final List<ConfigOption> options = new ArrayList<>();
        /**
         * Every category starts collapsed, so the screen first shows only the seven headers; the
         * flag lasts for the lifetime of this screen instance.
         */
        boolean expanded = false;
        ConfigCategory(String name, String subtitle) {
            this.name = name; this.subtitle = subtitle;
        }
        /**
         * Appends without checking for duplicate keys, so a repeated key would produce two rows
         * editing the same pending entry.
         */
        void add(ConfigOption o) { options.add(o); }
    }
}
