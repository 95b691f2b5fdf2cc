/*
 * Provides a full-screen editor for placing, sizing, hiding and locking each HUD group, with a
 * small centred button panel. The constructor snapshots every group's state so that Cancel, or
 * closing the screen, can restore it before saving. Drawing, hit-testing and dragging all derive
 * each group's on-screen box from `preview`, which turns the group's anchor, offsets and scale
 * into pixels. Edits write straight into `ClientHudConfig`, converting pixel positions back into
 * anchor-relative offsets through `HudLayoutMath`. `refreshButtons` keeps the panel labels in step
 * with whichever group is selected.
 */
package com.alrinia.marshalscharge.client.hud.editor;

import com.alrinia.marshalscharge.client.hud.HudLayoutMath;
import com.alrinia.marshalscharge.client.hud.HudResponsiveScale;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudAnchor;
import com.alrinia.marshalscharge.config.HudGroup;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HudEditorScreen extends Screen {
    private static final int PANEL_WIDTH = 78;
    private static final int PANEL_HEIGHT = 122;
    private static final int HANDLE_SIZE = 11;
    private static final int MOVE_COLOR = 0xFF4FA8FF;
    private static final int LOCK_COLOR = 0xFFFFC55A;
    private static final int SCALE_COLOR = 0xFF7CFF78;
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR = 0xFFB88736;

    private final Screen parent;
    /**
     * Holds each group's state as it was when the screen opened, so `restoreOpeningSnapshot` can
     * undo every edit made since.
     */
    private final EnumMap<HudGroup, ClientHudConfig.HudGroupOptions.State> openingSnapshot = new EnumMap<>(HudGroup.class);

    private HudGroup selected = HudGroup.CHARACTER;
    /**
     * Set on mouse press and read by the drag handler; every button release clears it, so a drag
     * only acts between a press on a handle and the next release.
     */
    private Interaction interaction = Interaction.NONE;
    /**
     * Distance from the preview's top-left corner to the press point, kept so the box follows the
     * cursor without jumping to it.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * The pointer position, scale, box origin and size captured at the start of a scale drag. Each
     * drag event measures from these, not from the previous event, so rounding does not pile up.
     */
    private double scaleStartMouseX;
    private double scaleStartMouseY;
    private double scaleStartValue;
    private int scaleStartX;
    private int scaleStartY;
    private int scaleStartWidth;
    private int scaleStartHeight;
    private Button visibilityButton;
    private Button scaleValueButton;

    public HudEditorScreen(final Screen parent) {
        super(Component.m_237115_("config.marshals_charge.hud_editor.title"));
        this.parent = parent;
        for (final HudGroup group : HudGroup.values()) {
            this.openingSnapshot.put(group, ClientHudConfig.group(group).state());
        }
    }

    /**
     * Lays out the panel's buttons in 16-pixel rows stepped 18 pixels apart, from panel y+28 to
     * y+100. The last row ends at y+116, inside the 122-pixel panel.
     */
    @Override
    protected void m_7856_() {
        final HudEditorPanelMath.Layout panel = this.panel();
        final int x = panel.x() + 4;
        final int width = PANEL_WIDTH - 8;

        this.visibilityButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
            final ClientHudConfig.HudGroupOptions options = this.selectedOptions();
            options.setVisible(!options.visible());
            this.refreshButtons();
        }).m_252987_(x, panel.y() + 28, width, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("\u2212"), button -> this.adjustScale(-0.05))
                .m_252987_(x, panel.y() + 46, 17, 16).m_253136_());
        this.scaleValueButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
        }).m_252987_(x + 19, panel.y() + 46, width - 38, 16).m_253136_());
        this.scaleValueButton.f_93623_ = false;
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> this.adjustScale(0.05))
                .m_252987_(x + width - 17, panel.y() + 46, 17, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("config.marshals_charge.hud_editor.reset_selected.compact"), button -> {
            this.selectedOptions().reset();
            this.refreshButtons();
        }).m_252987_(x, panel.y() + 64, width, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("config.marshals_charge.hud_editor.reset_all"), button -> this.confirmResetAll())
                .m_252987_(x, panel.y() + 82, width, 16).m_253136_());
        // Splits the last row with a 2-pixel gap; for width 70, half is 34, so Done spans x..x+34
        // and Cancel starts at x+36 with width 34.
        final int half = (width - 2) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.saveAndClose())
                .m_252987_(x, panel.y() + 100, half, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> this.cancelAndClose())
                .m_252987_(x + half + 2, panel.y() + 100, width - half - 2, 16).m_253136_());
        this.refreshButtons();
    }

    /**
     * Draws the backdrop, then each group's preview in enum order, then the panel on top, and
     * finally lets the superclass draw the buttons over the panel.
     */
    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // An opaque fill is used when this field is null and a translucent tint otherwise.
        if (this.f_96541_.f_91073_ == null) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF16120E);
        } else {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x33000000);
        }

        for (final HudGroup group : HudGroup.values()) {
            this.renderPreview(graphics, group);
        }

        final HudEditorPanelMath.Layout panel = this.panel();
        graphics.m_280509_(panel.x(), panel.y(), panel.right(), panel.bottom(), 0xE6191511);
        this.outline(graphics, panel.x(), panel.y(), panel.width(), panel.height(), 0xFFE0B75B);
        this.drawCenteredFitted(graphics, this.f_96539_, panel.centerX(), panel.y() + 5, PANEL_WIDTH - 8, 0xFFFFD66B);
        this.drawCenteredFitted(graphics, Component.m_237115_(this.selected.translationKey()), panel.centerX(), panel.y() + 16, PANEL_WIDTH - 8, 0xFFFFFFFF);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one group's box with a move handle at the top left, a lock handle beside it and a
     * scale handle at the bottom right. The selected group gets a white outline and hidden groups
     * are drawn dimmer.
     */
    private void renderPreview(final GuiGraphics graphics, final HudGroup group) {
        final Preview preview = this.preview(group);
        final ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(group);
        final int background = options.visible() ? 0x553D2D1E : 0x332D2D2D;
        final int outline = group == this.selected ? SELECTED_COLOR : UNSELECTED_COLOR;

        graphics.m_280509_(preview.x(), preview.y(), preview.right(), preview.bottom(), background);
        this.outline(graphics, preview.x(), preview.y(), preview.width(), preview.height(), outline);
        // The label sits at least 13 pixels below the top so it stays clear of the 11-pixel handle
        // row.
        graphics.m_280653_(this.f_96547_, Component.m_237115_(group.translationKey()), preview.x() + preview.width() / 2,
                preview.y() + Math.max(13, (preview.height() - this.f_96547_.f_92710_) / 2), options.visible() ? 0xFFFFFFFF : 0xFF888888);

        graphics.m_280509_(preview.x(), preview.y(), preview.x() + HANDLE_SIZE, preview.y() + HANDLE_SIZE, MOVE_COLOR);
        graphics.m_280137_(this.f_96547_, "M", preview.x() + 5, preview.y() + 1, 0xFF101010);

        final int lockX = preview.x() + HANDLE_SIZE + 2;
        graphics.m_280509_(lockX, preview.y(), lockX + HANDLE_SIZE, preview.y() + HANDLE_SIZE, LOCK_COLOR);
        graphics.m_280137_(this.f_96547_, options.locked() ? "L" : "U", lockX + 5, preview.y() + 1, 0xFF101010);

        final int scaleX = preview.right() - HANDLE_SIZE;
        final int scaleY = preview.bottom() - HANDLE_SIZE;
        // A locked group's scale handle is drawn grey because the press handler ignores it while
        // locked.
        graphics.m_280509_(scaleX, scaleY, preview.right(), preview.bottom(), options.locked() ? 0xFF666666 : SCALE_COLOR);
        graphics.m_280137_(this.f_96547_, "S", scaleX + 5, scaleY + 1, 0xFF101010);
    }

    /**
     * Left presses outside the panel select the topmost preview under the pointer and may start an
     * interaction. Any other press goes to the superclass, so panel buttons still work.
     */
    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        if (button == 0 && !this.panel().contains(mouseX, mouseY)) {
            final HudGroup[] values = HudGroup.values();
            // Scans in reverse because render draws in enum order, so the last group drawn is the
            // one visible on top where boxes overlap.
            for (int index = values.length - 1; index >= 0; --index) {
                final HudGroup group = values[index];
                final Preview preview = this.preview(group);
                if (!preview.contains(mouseX, mouseY)) {
                    continue;
                }

                this.selected = group;
                final ClientHudConfig.HudGroupOptions options = this.selectedOptions();
                final int lockX = preview.x() + HANDLE_SIZE + 2;
                // The lock handle toggles even while locked, so it is checked first. A press
                // elsewhere on a locked box only selects it.
                if (inside(mouseX, mouseY, lockX, preview.y(), HANDLE_SIZE, HANDLE_SIZE)) {
                    options.setLocked(!options.locked());
                    this.interaction = Interaction.NONE;
                } else if (!options.locked() && inside(mouseX, mouseY, preview.x(), preview.y(), HANDLE_SIZE, HANDLE_SIZE)) {
                    this.interaction = Interaction.MOVE;
                    this.dragOffsetX = (int) Math.round(mouseX - preview.x());
                    this.dragOffsetY = (int) Math.round(mouseY - preview.y());
                } else if (!options.locked() && inside(mouseX, mouseY, preview.right() - HANDLE_SIZE, preview.bottom() - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE)) {
                    this.interaction = Interaction.SCALE;
                    this.scaleStartMouseX = mouseX;
                    this.scaleStartMouseY = mouseY;
                    this.scaleStartValue = options.scale();
                    this.scaleStartX = preview.x();
                    this.scaleStartY = preview.y();
                    this.scaleStartWidth = preview.width();
                    this.scaleStartHeight = preview.height();
                }

                this.refreshButtons();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Handles left drags only while a move or scale is active. The return value is true, so the
     * superclass never sees those drags.
     */
    @Override
    public boolean m_7979_(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
        if (button != 0 || this.interaction == Interaction.NONE) {
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }

        if (this.interaction == Interaction.MOVE) {
            final Preview preview = this.preview(this.selected);
            // Keeps the box fully on screen. On a 400-pixel-wide screen a 50-wide box gets x
            // clamped to 0..350, and `Math.max(0, …)` stops the range inverting when the box is
            // wider than the screen.
            final int x = clamp((int) Math.round(mouseX) - this.dragOffsetX, 0, Math.max(0, this.f_96543_ - preview.width()));
            final int y = clamp((int) Math.round(mouseY) - this.dragOffsetY, 0, Math.max(0, this.f_96544_ - preview.height()));
            // While dragging, offsets are kept relative to the group's current anchor;
            // re-anchoring waits for the release.
            this.applyPosition(this.selectedOptions().anchor(), x, y, preview.width(), preview.height());
        } else {
            // Grows the scale by how far the pointer moved relative to the starting box size. For
            // a 100x50 box dragged 20 right and 5 down, scaleX is 1.2 and scaleY 1.1, so a start
            // scale of 1.0 becomes 1.2. The larger ratio wins, and the box's top-left stays fixed
            // at its starting corner.
            final double scaleX = (this.scaleStartWidth + mouseX - this.scaleStartMouseX) / Math.max(1.0, this.scaleStartWidth);
            final double scaleY = (this.scaleStartHeight + mouseY - this.scaleStartMouseY) / Math.max(1.0, this.scaleStartHeight);
            this.setScaleKeepingPosition(this.scaleStartValue * Math.max(scaleX, scaleY), this.scaleStartX, this.scaleStartY);
        }

        this.refreshButtons();
        return true;
    }

    /**
     * When a move ends, the group is re-anchored to whichever anchor `nearestAnchor` picks for its
     * final box. Its offsets are then recomputed against that anchor, so it stays where it was
     * dropped.
     */
    @Override
    public boolean m_6348_(final double mouseX, final double mouseY, final int button) {
        if (button == 0 && this.interaction == Interaction.MOVE) {
            final Preview preview = this.preview(this.selected);
            final HudAnchor anchor = HudLayoutMath.nearestAnchor(this.f_96543_, this.f_96544_, preview.width(), preview.height(), preview.x(), preview.y());
            this.selectedOptions().setAnchor(anchor);
            this.applyPosition(anchor, preview.x(), preview.y(), preview.width(), preview.height());
        }
        // Cleared for every button, including after a scale drag, so a later drag without a new
        // press on a handle does nothing.
        this.interaction = Interaction.NONE;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The +/- buttons step by 0.05 and keep the box's current top-left corner in place.
     */
    private void adjustScale(final double amount) {
        final Preview preview = this.preview(this.selected);
        this.setScaleKeepingPosition(this.selectedOptions().scale() + amount, preview.x(), preview.y());
        this.refreshButtons();
    }

    /**
     * Changing the scale resizes the box about its anchor. Rereading the preview at the new size
     * and reapplying the given corner as offsets pins the top-left at (x, y).
     */
    private void setScaleKeepingPosition(final double requestedScale, final int x, final int y) {
        final ClientHudConfig.HudGroupOptions options = this.selectedOptions();
        // Snap to steps of 0.05
        options.setScale(Math.round(requestedScale * 20.0) / 20.0);
        final Preview preview = this.preview(this.selected);
        this.applyPosition(options.anchor(), x, y, preview.width(), preview.height());
    }

    /**
     * Converts a desired top-left pixel position into offsets from the given anchor for a box of
     * the given size. The offsets are always written to the selected group.
     */
    private void applyPosition(final HudAnchor anchor, final int x, final int y, final int width, final int height) {
        final HudLayoutMath.Offsets offsets = HudLayoutMath.offsetsForPosition(
                this.f_96543_, this.f_96544_, width, height, anchor, x, y, this.responsiveScale());
        this.selectedOptions().setOffsets(offsets.x(), offsets.y());
    }

    /**
     * Box size is the group's base preview size times the responsive and user scales, with a floor
     * of 25×14. A base width of 60 at responsive scale 1.5 and user scale 0.5 gives 45.
     */
    private Preview preview(final HudGroup group) {
        final ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(group);
        final float totalScale = this.responsiveScale() * (float) options.scale();
        final int width = Math.max(25, Math.round(group.previewWidth() * totalScale));
        final int height = Math.max(14, Math.round(group.previewHeight() * totalScale));
        final HudLayoutMath.Layout layout = HudLayoutMath.layout(this.f_96543_, this.f_96544_, width, height,
                options.anchor(), options.offsetX(), options.offsetY(), this.responsiveScale());
        return new Preview(layout.x(), layout.y(), layout.width(), layout.height());
    }

    private float responsiveScale() {
        return HudResponsiveScale.current(this.f_96544_);
    }

    private HudEditorPanelMath.Layout panel() {
        return HudEditorPanelMath.centered(this.f_96543_, this.f_96544_, PANEL_WIDTH, PANEL_HEIGHT);
    }

    private ClientHudConfig.HudGroupOptions selectedOptions() {
        return ClientHudConfig.group(this.selected);
    }

    /**
     * Returns early until both label buttons exist, so it does nothing before the panel's buttons
     * have been built.
     */
    private void refreshButtons() {
        if (this.visibilityButton == null || this.scaleValueButton == null) {
            return;
        }
        this.visibilityButton.m_93666_(Component.m_237115_(this.selectedOptions().visible()
                ? "config.marshals_charge.hud_editor.visible"
                : "config.marshals_charge.hud_editor.hidden.compact"));
        // Shows the scale as a rounded percentage, for example 1.25 as "125%".
        this.scaleValueButton.m_93666_(Component.m_237113_(Math.round(this.selectedOptions().scale() * 100.0) + "%"));
    }

    /**
     * Asks for confirmation first. Either answer returns to this editor, and the labels are
     * refreshed because a reset changes the selected group's values.
     */
    private void confirmResetAll() {
        this.f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                ClientHudConfig.resetAllHudGroups();
            }
            this.f_96541_.m_91152_(this);
            this.refreshButtons();
        }, Component.m_237115_("config.marshals_charge.hud_editor.reset_all.confirm.title"),
                Component.m_237115_("config.marshals_charge.hud_editor.reset_all.confirm.message")));
    }

    private void saveAndClose() {
        ClientHudConfig.save();
        this.f_96541_.m_91152_(this.parent);
    }

    /**
     * Restores the opening snapshot and then saves it, so any changes already saved are replaced
     * by the state at opening.
     */
    private void cancelAndClose() {
        this.restoreOpeningSnapshot();
        ClientHudConfig.save();
        this.f_96541_.m_91152_(this.parent);
    }

    /**
     * Closing the screen by this path discards edits just like Cancel.
     */
    @Override
    public void m_7379_() {
        this.cancelAndClose();
    }

    private void restoreOpeningSnapshot() {
        for (Map.Entry<HudGroup, ClientHudConfig.HudGroupOptions.State> entry : this.openingSnapshot.entrySet()) {
            ClientHudConfig.group(entry.getKey()).apply(entry.getValue());
        }
    }

    /**
     * The rectangle is half-open: a point on its right or bottom edge falls outside, so handles
     * and boxes that touch do not share a pixel.
     */
    private static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int width, final int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static int clamp(final int value, final int minimum, final int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Draws four 1-pixel strips along the inner edge of the rectangle; the corners overlap.
     */
    private static void outline(final GuiGraphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Shrinks text that is too wide to fit around its centre; text 100 pixels wide with a 70-pixel
     * limit is drawn at scale 0.7. The pose is pushed and popped so the scaling only affects this
     * text.
     */
    private void drawCenteredFitted(final GuiGraphics graphics, final Component text, final int centerX, final int y, final int maximumWidth, final int color) {
        final int textWidth = this.f_96547_.m_92852_(text);
        final float scale = textWidth <= maximumWidth ? 1.0F : (float) maximumWidth / textWidth;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, y, 1.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280653_(this.f_96547_, text, 0, 0, color);
        graphics.m_280168_().m_85849_();
    }

    private enum Interaction { NONE, MOVE, SCALE }

    /**
     * A group's on-screen box in screen pixels, as computed by `preview`.
     */
    private record Preview(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        boolean contains(final double mouseX, final double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }
}
