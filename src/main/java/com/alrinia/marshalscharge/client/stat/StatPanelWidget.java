/*
 * Draws a stat allocation panel beside container screens and handles clicks and scrolling on it.
 * Each frame starts with updateLayout, which sizes and places the widget from the container's
 * position and the screen width. The panel then shows a tab, a full panel scaled from fixed design
 * coordinates, or a centred overlay after the tab is clicked. Clicks change a StatAllocationDraft
 * built from the synced player data and the stat catalogue, and the apply button sends the draft
 * to the server. The submitting flag stays set until updateFeedback sees a newer result snapshot.
 */
package com.alrinia.marshalscharge.client.stat;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;
import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;
import com.alrinia.marshalscharge.network.packet.ServerboundApplyStatAllocation;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * RPG stat allocation panel shown beside container screens.  It is scaled to fit the space left of
 * the inventory and collapses to a tab, or expands as a centred overlay, when that space is too narrow.
 */
public final class StatPanelWidget extends AbstractWidget {
    /**
     * Unscaled width the full panel needs; updateLayout multiplies it by the inventory scale
     * before comparing it with the free width.
     */
    private static final int MIN_FULL_WIDTH = 116;
    private static final int OUTER_MARGIN = 4;
    private static final int PANEL_GAP = 4;
    /**
     * Scale for the smaller breakdown line under each stat name, applied through drawScaledString.
     */
    private static final float SECONDARY_TEXT_SCALE = 0.80F;
    private static final int PANEL_COLOR = -265607903;
    private static final int PANEL_INNER_COLOR = -264753110;
    private static final int BORDER_COLOR = -6645094;
    private static final int HEADING_COLOR = -12685;
    private static final int TEXT_COLOR = -924214;
    private static final int MUTED_COLOR = -4477034;
    private static final int CLASS_COLOR = -11430;
    private static final int ERROR_COLOR = -34953;
    private static final int BUTTON_ACTIVE = -10004148;
    private static final int BUTTON_HOVER = -7703457;
    private static final int BUTTON_DISABLED = -12896975;

    private final Screen screen;
    /**
     * Pending allocation; rebuilt from authoritative data by ensureDraft and by an APPLIED result,
     * and null until the first full render.
     */
    private StatAllocationDraft draft;
    /**
     * Index of the first catalogue entry shown; wheel input only clamps it at zero, and
     * renderContents clamps the upper end on the next frame.
     */
    private int scrollOffset;
    /**
     * Set when an allocation is sent; blocks edits, further sends and draft rebuilds until
     * updateFeedback consumes a newer result.
     */
    private boolean submitting;
    /**
     * Set by clicking the tab and cleared by the close glyph; lets updateLayout show the overlay
     * instead of the tab.
     */
    private boolean narrowExpanded;
    /**
     * Sequence of the last feedback snapshot this widget has handled, so each server result is
     * processed once.
     */
    private long feedbackSequence;
    private Component feedback = Component.m_237119_();
    private Layout layout = Layout.hiddenLayout();
    /**
     * Rows drawn in the last frame; click handling indexes into this list, so hit tests follow
     * what was actually shown.
     */
    private List<ClientboundStatCatalog.Entry> renderedEntries = List.of();

    public StatPanelWidget(Screen screen) {
        super(0, 0, 1, 1, Component.m_237115_("screen.marshals_charge.stats.title"));
        this.screen = screen;
        // Starting from the current sequence keeps a result that arrived before this screen opened
        // from showing as new feedback.
        this.feedbackSequence = ClientStatAllocationFeedback.snapshot().sequence();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The layout must be recomputed before the base render call so that position, size and
        // visibility are current for drawing and hit tests.
        updateLayout();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (layout.hidden()) {
            return;
        }
        if (layout.tabOnly()) {
            renderTab(graphics, mouseX, mouseY);
            return;
        }
        float scale = layout.scale();
        // Converts screen coordinates into design coordinates. For example, mouse x 100 with
        // widget x 20 and scale 0.5 gives design x 160.
        double designMouseX = (mouseX - m_252754_()) / scale;
        double designMouseY = (mouseY - m_252907_()) / scale;

        // Everything below draws in design units. Each exit path pops this pose before returning.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(m_252754_(), m_252907_(), 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        Optional<PlayerRpgData> dataOptional = ClientRpgSyncManager.dataCopy();
        Optional<ClientboundStatCatalog> catalogueOptional = ClientStatCatalogState.current();
        // Until both the player data and the catalogue have arrived, only the shell and a loading
        // message are drawn.
        if (dataOptional.isEmpty() || catalogueOptional.isEmpty()) {
            renderShell(graphics);
            graphics.m_280653_(Minecraft.m_91087_().f_91062_,
                    Component.m_237115_("screen.marshals_charge.stats.loading"),
                    84, 45, MUTED_COLOR);
            graphics.m_280168_().m_85849_();
            return;
        }

        PlayerRpgData data = dataOptional.orElseThrow();
        ClientboundStatCatalog catalogue = catalogueOptional.orElseThrow();
        // A catalogue for a different class than the synced data is not used for the draft. A
        // refreshing message is shown instead.
        if (!data.classId().equals(catalogue.classId())) {
            renderShell(graphics);
            graphics.m_280653_(Minecraft.m_91087_().f_91062_,
                    Component.m_237115_("screen.marshals_charge.stats.refreshing"),
                    84, 45, MUTED_COLOR);
            graphics.m_280168_().m_85849_();
            return;
        }
        // Feedback is processed first because it can clear submitting. That lets ensureDraft
        // rebuild the draft in the same frame when the server data has changed.
        updateFeedback(data, catalogue);
        ensureDraft(data, catalogue);
        renderShell(graphics);
        ClientboundStatCatalog.Entry hoveredEntry = renderContents(graphics, designMouseX, designMouseY, data, catalogue);
        // The pose is popped before the tooltip so that it is drawn in screen coordinates at the
        // real mouse position.
        graphics.m_280168_().m_85849_();
        if (hoveredEntry != null) {
            renderStatTooltip(graphics, mouseX, mouseY, hoveredEntry, catalogue);
        }
    }

    private void renderTab(GuiGraphics graphics, int mouseX, int mouseY) {
        // The tab is drawn unscaled, so its hover test uses raw screen coordinates against the
        // widget bounds.
        boolean hover = mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_
                && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                m_252907_() + f_93619_, hover ? BUTTON_HOVER : PANEL_COLOR);
        graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, BORDER_COLOR);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_,
                Component.m_237115_("screen.marshals_charge.stats.tab"),
                m_252754_() + f_93618_ / 2, m_252907_() + 6, HEADING_COLOR);
    }

    private void renderShell(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, StatPanelScale.DESIGN_WIDTH, StatPanelScale.DESIGN_HEIGHT, PANEL_COLOR);
        graphics.m_280637_(0, 0, StatPanelScale.DESIGN_WIDTH,
                StatPanelScale.DESIGN_HEIGHT, BORDER_COLOR);
        graphics.m_280509_(4, 4, 164,
                222, PANEL_INNER_COLOR);
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280653_(font, Component.m_237115_("screen.marshals_charge.stats.title"),
                84, 8, HEADING_COLOR);
        // The close glyph appears only in overlay mode. Its spot lines up with the click area at
        // design x ≥ 148 and y < 22 in m_5716_.
        if (layout.narrowOverlay()) {
            graphics.m_280614_(font, Component.m_237113_("×"),
                    155, 7, TEXT_COLOR, false);
        }
    }

    /**
     * Draws the header, the visible stat rows, the range counter, the apply button and the footer.
     * Returns the row under the mouse, or null, for the tooltip.
     */
    private ClientboundStatCatalog.Entry renderContents(GuiGraphics graphics, double mouseX,
            double mouseY, PlayerRpgData data, ClientboundStatCatalog catalogue) {
        Font font = Minecraft.m_91087_().f_91062_;
        int left = 8;
        int right = 160;
        int rowsTop = StatPanelRowLayout.ROWS_TOP_OFFSET;
        int applyTop = 176;

        graphics.m_280614_(font, Component.m_237110_("screen.marshals_charge.stats.class",
                Component.m_237115_(catalogue.classNameKey())), left, 22, TEXT_COLOR, false);
        graphics.m_280614_(font, Component.m_237110_("screen.marshals_charge.stats.points_available",
                draft.remainingPoints()), left, 34,
                draft.remainingPoints() > 0 ? HEADING_COLOR : MUTED_COLOR, false);

        int visibleRows = StatPanelRowLayout.visibleRows(StatPanelScale.DESIGN_HEIGHT);
        // Clamps a scroll offset left too high by the wheel. With 8 entries and 5 visible rows,
        // the maximum is 3.
        int maximumScroll = Math.max(0, catalogue.entries().size() - visibleRows);
        scrollOffset = Math.min(scrollOffset, maximumScroll);
        renderedEntries = catalogue.entries().stream().skip(scrollOffset).limit(visibleRows).toList();
        ClientboundStatCatalog.Entry hoveredEntry = null;
        int rowY = rowsTop;
        for (ClientboundStatCatalog.Entry entry : renderedEntries) {
            renderRow(graphics, mouseX, mouseY, entry, catalogue, rowY, left, right);
            if (mouseX >= left && mouseX < right && mouseY >= rowY
                    && mouseY < rowY + StatPanelRowLayout.ROW_HEIGHT) {
                hoveredEntry = entry;
            }
            rowY += StatPanelRowLayout.ROW_HEIGHT;
        }
        // The range counter appears only when scrolling is possible. With offset 3 in the example
        // above, it reads 4–8/8.
        if (maximumScroll > 0) {
            Component counter = Component.m_237113_(scrollOffset + 1 + "–"
                    + Math.min(catalogue.entries().size(), scrollOffset + visibleRows) + "/"
                    + catalogue.entries().size());
            graphics.m_280614_(font, counter, right - font.m_92852_(counter),
                    applyTop - 9, MUTED_COLOR, false);
        }

        // Apply is enabled only while points are pending and no request is in flight.
        boolean canApply = draft.totalPending() > 0 && !submitting;
        renderButton(graphics, mouseX, mouseY, left, applyTop,
                right - left, 18, submitting
                        ? Component.m_237115_("screen.marshals_charge.stats.applying")
                        : Component.m_237110_("screen.marshals_charge.stats.apply", draft.totalPending()),
                canApply);
        // An empty feedback message means no error is pending. In that case the respec hint is
        // shown in the muted colour instead.
        Component footer = feedback.getString().isEmpty()
                ? Component.m_237115_("screen.marshals_charge.stats.respec_hint") : feedback;
        int footerColor = feedback.getString().isEmpty() ? MUTED_COLOR : ERROR_COLOR;
        int footerY = 199;
        // The footer is wrapped to 152 design units and drawn centred at x 84, one line every 9
        // units from y 199.
        for (FormattedCharSequence line : font.m_92923_(footer, 152)) {
            graphics.m_280364_(font, line, 84, footerY, footerColor);
            footerY += 9;
        }
        return hoveredEntry;
    }

    private static void renderStatTooltip(GuiGraphics graphics, int mouseX, int mouseY,
            ClientboundStatCatalog.Entry hoveredEntry, ClientboundStatCatalog catalogue) {
        // Class starting points for the hovered stat default to 0, which leaves out the class
        // points line.
        int classPoints = catalogue.classStartingStats().getOrDefault(hoveredEntry.id(), 0);
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237115_(hoveredEntry.nameKey())
                .m_130938_(style -> style.m_178520_(16764531)));
        tooltip.add(Component.m_237115_(hoveredEntry.descriptionKey()));
        tooltip.add(Component.m_237110_(
                "screen.marshals_charge.stats.tooltip.cap",
                hoveredEntry.maximumUsefulPoints()));
        if (classPoints > 0) {
            tooltip.add(Component.m_237110_(
                            "screen.marshals_charge.stats.tooltip.class_points", classPoints)
                    .m_130938_(style -> style.m_178520_(16765786)));
        }
        graphics.m_280666_(Minecraft.m_91087_().f_91062_, tooltip, mouseX, mouseY);
    }

    /**
     * Draws one row: the name, a breakdown of class versus extra points, the committed or
     * projected value, and the minus and plus buttons.
     */
    private void renderRow(GuiGraphics graphics, double mouseX, double mouseY,
            ClientboundStatCatalog.Entry entry, ClientboundStatCatalog catalogue,
            int rowY, int left, int right) {
        Font font = Minecraft.m_91087_().f_91062_;
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= rowY
                && mouseY < rowY + StatPanelRowLayout.ROW_HEIGHT;
        graphics.m_280509_(left, rowY, right, rowY + StatPanelRowLayout.ROW_HEIGHT - 1,
                hovered ? 1884045881 : 1345596969);
        // These offsets must match the ones in m_5716_, or clicks will miss the drawn buttons.
        int minusX = right - 31;
        int plusX = right - 15;
        int buttonY = rowY + 3;
        int classPoints = catalogue.classStartingStats().getOrDefault(entry.id(), 0);
        int committed = draft.authoritative(entry.id());
        int pending = draft.pending(entry.id());
        graphics.m_280614_(font, Component.m_237115_(entry.nameKey()),
                left + 3, rowY + 1, TEXT_COLOR, false);
        // With class points, the breakdown splits the committed total. Committed 7 with class 3
        // shows 3 and 4, and the extra part is clamped to 0 if committed is below the class share.
        Component breakdown = classPoints > 0
                ? Component.m_237110_("screen.marshals_charge.stats.breakdown",
                        classPoints, Math.max(0, committed - classPoints))
                : Component.m_237110_("screen.marshals_charge.stats.allocated", committed);
        drawScaledString(graphics, font, breakdown, left + 3, rowY + 11, SECONDARY_TEXT_SCALE,
                classPoints > 0 ? CLASS_COLOR : MUTED_COLOR);
        // While points are pending, the value shows committed and projected, for example 5→7.
        Component value = pending > 0
                ? Component.m_237113_(committed + "→" + draft.projected(entry.id()))
                : Component.m_237113_(Integer.toString(committed));
        graphics.m_280614_(font, value, minusX - 4 - font.m_92852_(value), rowY + 6,
                pending > 0 ? HEADING_COLOR : TEXT_COLOR, false);
        renderButton(graphics, mouseX, mouseY, minusX, buttonY, 14, 14,
                Component.m_237113_("−"), pending > 0 && !submitting);
        // Plus is enabled only when points remain and the projected value is below the stat's
        // useful maximum.
        renderButton(graphics, mouseX, mouseY, plusX, buttonY, 14, 14,
                Component.m_237113_("+"), !submitting && draft.remainingPoints() > 0
                        && draft.projected(entry.id()) < entry.maximumUsefulPoints());
    }

    private static void renderButton(GuiGraphics graphics, double mouseX, double mouseY,
            int x, int y, int width, int height, Component label, boolean enabled) {
        // Disabled buttons never count as hovered, so they keep the disabled fill under the mouse.
        boolean hovered = enabled && mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
        graphics.m_280509_(x, y, x + width, y + height,
                enabled ? hovered ? BUTTON_HOVER : BUTTON_ACTIVE : BUTTON_DISABLED);
        graphics.m_280637_(x, y, width, height, enabled ? BORDER_COLOR : -10989494);
        Font font = Minecraft.m_91087_().f_91062_;
        // Centres an 8-unit-tall label vertically. A 14-unit button gives an offset of 3.
        graphics.m_280653_(font, label, x + width / 2, y + (height - 8) / 2,
                enabled ? TEXT_COLOR : MUTED_COLOR);
    }

    /**
     * In tab mode, a click only expands the overlay. Otherwise the click is converted to design
     * units and tested against close, the row buttons, then apply.
     */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        if (layout.tabOnly()) {
            narrowExpanded = true;
            return;
        }
        double designMouseX = (mouseX - m_252754_()) / layout.scale();
        double designMouseY = (mouseY - m_252907_()) / layout.scale();
        if (layout.narrowOverlay() && designMouseX >= 148.0
                && designMouseY < 22.0) {
            narrowExpanded = false;
            return;
        }
        // Without a draft, or while a request is in flight, the only clicks handled are those on
        // the tab and the close glyph.
        if (draft == null || submitting) {
            return;
        }
        int left = 8;
        int right = 160;
        int rowsTop = StatPanelRowLayout.ROWS_TOP_OFFSET;
        // The int cast truncates toward zero, so a point just above rowsTop would also give index
        // 0. The designMouseY >= rowsTop check excludes it.
        int index = (int) ((designMouseY - rowsTop) / StatPanelRowLayout.ROW_HEIGHT);
        if (designMouseY >= rowsTop && index >= 0 && index < renderedEntries.size()) {
            ClientboundStatCatalog.Entry entry = renderedEntries.get(index);
            int minusX = right - 31;
            int plusX = right - 15;
            int buttonY = rowsTop + index * StatPanelRowLayout.ROW_HEIGHT
                    + 3;
            if (inside(designMouseX, designMouseY, minusX, buttonY,
                    14, 14)) {
                // Any edit clears the old error message, because it described the previous
                // request.
                draft.remove(entry.id());
                feedback = Component.m_237119_();
                return;
            }
            if (inside(designMouseX, designMouseY, plusX, buttonY,
                    14, 14)) {
                draft.add(entry.id());
                feedback = Component.m_237119_();
                return;
            }
        }
        if (inside(designMouseX, designMouseY, left, 176,
                right - left, 18) && draft.totalPending() > 0) {
            // Sends the whole draft and locks the panel. The lock ends when updateFeedback sees a
            // result with a new sequence.
            ModNetwork.sendToServer(new ServerboundApplyStatAllocation(draft.request()));
            submitting = true;
            feedback = Component.m_237119_();
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (layout.hidden() || layout.tabOnly() || !m_5953_(mouseX, mouseY)) {
            return false;
        }
        // A positive delta moves the list up by lowering the offset. A delta of 0 is not consumed.
        int direction = (int) -Math.signum(delta);
        if (direction == 0) {
            return false;
        }
        scrollOffset = Math.max(0, scrollOffset + direction);
        return true;
    }

    /**
     * Rebuilds the draft when there is none, or when the synced points or allocations no longer
     * match it. While a request is pending, the draft is kept so edits are not reset mid-flight.
     */
    private void ensureDraft(PlayerRpgData data, ClientboundStatCatalog catalogue) {
        Map<ResourceLocation, Integer> caps = caps(catalogue);
        if (draft == null || (!submitting && !draft.matchesAuthoritative(
                data.unspentStatPoints(), data.allocatedStats()))) {
            draft = new StatAllocationDraft(data.unspentStatPoints(), data.allocatedStats(), caps);
            feedback = Component.m_237119_();
        }
    }

    /**
     * Consumes each new result snapshot once. It clears submitting, rebuilds the draft on APPLIED,
     * and otherwise turns the status into an error message.
     */
    private void updateFeedback(PlayerRpgData data, ClientboundStatCatalog catalogue) {
        ClientStatAllocationFeedback.Snapshot snapshot = ClientStatAllocationFeedback.snapshot();
        if (snapshot.sequence() == feedbackSequence || snapshot.result().isEmpty()) {
            return;
        }
        feedbackSequence = snapshot.sequence();
        ClientboundStatAllocationResult result = snapshot.result().orElseThrow();
        submitting = false;
        if (result.status() == PlayerRpgStatAllocationService.BatchAllocationStatus.APPLIED) {
            draft = new StatAllocationDraft(
                    data.unspentStatPoints(), data.allocatedStats(), caps(catalogue));
            feedback = Component.m_237119_();
            return;
        }
        // Non-applied statuses map to a translation key ending in the lower-cased status name. The
        // problem stat id is passed as an argument when present.
        String key = "screen.marshals_charge.stats.result." + result.status().name().toLowerCase(Locale.ROOT);
        feedback = result.problemStatId() == null
                ? Component.m_237115_(key)
                : Component.m_237110_(key, Component.m_237113_(result.problemStatId().toString()));
    }

    private static Map<ResourceLocation, Integer> caps(ClientboundStatCatalog catalogue) {
        // Insertion order follows the catalogue order of the entries.
        Map<ResourceLocation, Integer> caps = new LinkedHashMap<>();
        catalogue.entries().forEach(entry -> caps.put(entry.id(), entry.maximumUsefulPoints()));
        return caps;
    }

    private void updateLayout() {
        // Only container screens get the panel. On any other screen the widget is hidden, so it is
        // neither drawn nor scrolled.
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            layout = Layout.hiddenLayout();
            f_93624_ = false;
            return;
        }
        // The open recipe book is passed to the placement helper together with whether the screen
        // is narrower than 379.
        boolean recipeVisible = screen instanceof InventoryScreen inventory
                && inventory.m_5564_().m_100385_();
        int outerInventoryLeft = StatPanelPlacement.outerInventoryLeft(
                container.getGuiLeft(), recipeVisible, screen.f_96543_ < 379);
        // The free width is what lies left of the inventory, minus the outer margin and the gap.
        int availableWidth = outerInventoryLeft - OUTER_MARGIN - PANEL_GAP;
        float inventoryScale = StatPanelScale.forTargetHeight(container.getYSize());
        // At inventory scale 1.0 the panel needs 116 free units; at 0.75 it needs 87.
        int minimumScaledWidth = Math.round(MIN_FULL_WIDTH * inventoryScale);

        // Too narrow for the full panel: show a tab until the player expands it.
        if (availableWidth < minimumScaledWidth && !narrowExpanded) {
            // The tab is 48 to 64 units wide, taking whatever fits left of the inventory. It is
            // placed beside the inventory but never left of the outer margin.
            int tabWidth = Math.max(48, Math.min(64, Math.max(48, outerInventoryLeft - 8)));
            m_93674_(tabWidth);
            setHeight(20);
            m_252865_(Math.max(OUTER_MARGIN, outerInventoryLeft - tabWidth - PANEL_GAP));
            m_253211_(Math.max(OUTER_MARGIN, container.getGuiTop()));
            layout = new Layout(false, true, false, 1.0F);
            f_93624_ = true;
            return;
        }

        // Reaching here while still too narrow means the player expanded the tab. The panel then
        // becomes an overlay sized from the whole screen width.
        boolean overlay = availableWidth < minimumScaledWidth;
        float widthScale = overlay
                ? (screen.f_96543_ - 8.0F)
                        / StatPanelScale.DESIGN_WIDTH
                : availableWidth / (float) StatPanelScale.DESIGN_WIDTH;
        // The smaller scale wins, so the panel neither grows past the inventory scale nor exceeds
        // the available width.
        float panelScale = Math.min(inventoryScale, widthScale);
        int panelWidth = StatPanelScale.scaledWidth(panelScale);
        int panelHeight = StatPanelScale.scaledHeight(panelScale);
        m_93674_(panelWidth);
        setHeight(panelHeight);
        m_252865_(overlay ? OUTER_MARGIN
                : StatPanelPlacement.fullPanelLeft(outerInventoryLeft, panelWidth));
        // The overlay is centred vertically but kept at least the outer margin from the top. The
        // side panel aligns with the top of the inventory.
        m_253211_(overlay ? Math.max(OUTER_MARGIN, (screen.f_96544_ - panelHeight) / 2)
                : container.getGuiTop());
        layout = new Layout(false, false, overlay, panelScale);
        f_93624_ = true;
    }

    /**
     * Bounds are half-open, so adjacent buttons or rows never both match one point.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static void drawScaledString(GuiGraphics graphics, Font font, Component text,
            int x, int y, float scale, int color) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Coordinates are divided by the scale so the text lands at (x, y) in the unscaled frame.
        // For x 11 at scale 0.8, 13.75 rounds to 14, which is drawn at about 11.2.
        graphics.m_280614_(font, text, Math.round(x / scale), Math.round(y / scale), color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
        // Remaining and pending counts are narrated only once a draft exists.
        if (draft != null) {
            output.m_169146_(NarratedElementType.USAGE, Component.m_237110_(
                    "screen.marshals_charge.stats.narration",
                    draft.remainingPoints(), draft.totalPending()));
        }
    }

    /**
     * Chosen by updateLayout. hidden is checked first by render and scroll, tabOnly draws
     * unscaled, and narrowOverlay enables the close glyph and its click area.
     */
    private record Layout(boolean hidden, boolean tabOnly, boolean narrowOverlay, float scale) {
        private static Layout hiddenLayout() {
            return new Layout(true, false, false, 1.0F);
        }
    }
}
