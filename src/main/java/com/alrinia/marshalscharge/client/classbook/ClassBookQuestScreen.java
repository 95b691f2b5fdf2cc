/*
 * Client screen that pages through a ClassBookQuestSnapshot one page at a time, showing each
 * page's status, description, requirements, objectives with progress, and rewards. Each draw
 * rebuilds the page as a list of DisplayLine rows sized to the panel, then recomputes
 * maximumScroll and clamps scrollOffset, so the wheel handler uses the bound from the most recent
 * draw. pageIndex, scrollOffset and maximumScroll are shared by drawing, the wheel handler and
 * changePage. changePage resets the scroll and refreshes the previous and next buttons, so those
 * buttons must already exist when it runs.
 */
package com.alrinia.marshalscharge.client.classbook;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.ClassBookQuestSnapshot;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class ClassBookQuestScreen extends Screen {
    private static final int PANEL_COLOR = 0xEE241B17;
    private static final int BORDER_COLOR = 0xFFE1B96A;
    private static final int TEXT_COLOR = 0xFFF1E5CA;
    private static final int MUTED_COLOR = 0xFFBBAF96;
    private static final int HEADING_COLOR = 0xFFFFCE73;
    private static final int COMPLETE_COLOR = 0xFF82E77A;
    private static final int FAILED_COLOR = 0xFFFF7777;
    /**
     * Pixel height of one row. It sets line spacing, the scroll bound, and the wheel step of two
     * rows (22 pixels).
     */
    private static final int LINE_HEIGHT = 11;

    private final ClassBookQuestSnapshot snapshot;
    /**
     * Index into snapshot.pages(), starting at 0. changePage keeps it within 0 to size-1, which
     * the get(pageIndex) call in the draw path relies on.
     */
    private int pageIndex;
    private int scrollOffset;
    /**
     * Written only while a page is drawn, so it stays 0 until the first draw and again after each
     * page change.
     */
    private int maximumScroll;
    private Button previousButton;
    private Button nextButton;

    public ClassBookQuestScreen(ClassBookQuestSnapshot snapshot) {
        super(Component.m_237115_("screen.marshals_charge.class_book.title"));
        this.snapshot = snapshot;
    }

    @Override
    protected void m_7856_() {
        // All three buttons sit 26 pixels above the panel bottom, in one row centred on f_96543_ /
        // 2.
        int bottom = panelBottom();
        previousButton = m_142416_(Button.m_253074_(
                Component.m_237115_("screen.marshals_charge.class_book.previous"),
                button -> changePage(-1)).m_252987_(f_96543_ / 2 - 144, bottom - 26, 82, 20).m_253136_());
        nextButton = m_142416_(Button.m_253074_(
                Component.m_237115_("screen.marshals_charge.class_book.next"),
                button -> changePage(1)).m_252987_(f_96543_ / 2 + 62, bottom - 26, 82, 20).m_253136_());
        // This button calls m_7379_, the same call the key handler below makes when the open
        // mapping matches.
        m_142416_(Button.m_253074_(
                Component.m_237115_("gui.done"),
                button -> m_7379_()).m_252987_(f_96543_ / 2 - 40, bottom - 26, 80, 20).m_253136_());
        // Runs after both paging buttons are assigned, because updateButtons dereferences them.
        updateButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        graphics.m_280509_(left, top, right, bottom, PANEL_COLOR);
        graphics.m_280637_(left, top, right - left, bottom - top, BORDER_COLOR);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 10, HEADING_COLOR);

        // An empty snapshot has no page to index, so only the no-class message is drawn.
        if (snapshot.pages().isEmpty()) {
            graphics.m_280653_(
                    f_96547_, Component.m_237115_("screen.marshals_charge.class_book.no_class"),
                    f_96543_ / 2, top + 55, MUTED_COLOR);
        } else {
            renderPage(graphics, snapshot.pages().get(pageIndex), left, top, right, bottom);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPage(GuiGraphics graphics, ClassBookQuestSnapshot.Page page, int left,
                            int top, int right, int bottom) {
        graphics.m_280653_(f_96547_, Component.m_237115_(page.titleKey()), f_96543_ / 2,
                top + 27, TEXT_COLOR);
        graphics.m_280653_(f_96547_, Component.m_237110_(
                "screen.marshals_charge.class_book.page_number", pageIndex + 1,
                snapshot.pages().size()), f_96543_ / 2, top + 39, MUTED_COLOR);

        // Content is inset 14 pixels on each side. It starts below the title and page-number rows
        // and ends 34 pixels above the bottom, clear of the button row.
        int contentLeft = left + 14;
        int contentTop = top + 55;
        int contentRight = right - 14;
        int contentBottom = bottom - 34;
        List<DisplayLine> lines = buildLines(page, contentRight - contentLeft);
        int viewportHeight = contentBottom - contentTop;
        // For example, if f_96544_ is 400, the panel runs from 60 to 340 and the viewport is 306 -
        // 115 = 191 pixels. With 30 rows, 330 - 191 gives a maximum of 139, and content that fits
        // gives 0.
        maximumScroll = Math.max(0, lines.size() * LINE_HEIGHT - viewportHeight);
        // Re-clamps a stored offset when the content shrinks, for example after a resize makes the
        // panel wider and the text wraps into fewer rows.
        scrollOffset = Math.min(scrollOffset, maximumScroll);

        graphics.m_280588_(contentLeft, contentTop, contentRight, contentBottom);
        // Rows start scrollOffset pixels above contentTop, so scrolling moves every row up by the
        // same amount.
        int y = contentTop - scrollOffset;
        for (DisplayLine line : lines) {
            graphics.m_280649_(f_96547_, line.text(), contentLeft + line.indent(), y,
                    line.color(), false);
            y += LINE_HEIGHT;
        }
        graphics.m_280618_();
    }

    /**
     * Builds the page in a fixed order, inserting blank rows between sections: status,
     * description, requirements, objectives, rewards. Detail rows are indented 8 pixels and their
     * width is reduced by 8, so they still end at the content's right edge.
     */
    private List<DisplayLine> buildLines(ClassBookQuestSnapshot.Page page, int contentWidth) {
        List<DisplayLine> lines = new ArrayList<>();
        addWrapped(lines, status(page.status()), contentWidth,
                statusColor(page.status()), 0);
        addWrapped(lines, Component.m_237115_(page.descriptionKey()), contentWidth, TEXT_COLOR, 0);
        lines.add(DisplayLine.blank());
        addWrapped(lines, Component.m_237115_("screen.marshals_charge.class_book.requirements"),
                contentWidth, HEADING_COLOR, 0);
        addWrapped(lines, Component.m_237110_("screen.marshals_charge.class_book.minimum_level",
                page.minimumLevel()), contentWidth - 8, MUTED_COLOR, 8);
        addWrapped(lines, Component.m_237110_("screen.marshals_charge.class_book.quest_giver",
                giverName(page.giverId())), contentWidth - 8, MUTED_COLOR, 8);
        lines.add(DisplayLine.blank());
        addWrapped(lines, Component.m_237115_("screen.marshals_charge.class_book.objectives"),
                contentWidth, HEADING_COLOR, 0);
        for (ClassBookQuestSnapshot.Objective objective : page.objectives()) {
            addWrapped(lines, Component.m_237110_("screen.marshals_charge.class_book.objective",
                    targetName(objective.type(), objective.targetId()), objective.current(), objective.required()),
                    contentWidth - 8, objective.current() >= objective.required() ? COMPLETE_COLOR : TEXT_COLOR, 8);
        }
        lines.add(DisplayLine.blank());
        addWrapped(lines, Component.m_237115_("screen.marshals_charge.class_book.rewards"),
                contentWidth, HEADING_COLOR, 0);
        for (ClassBookQuestSnapshot.Reward reward : page.rewards()) {
            addWrapped(lines, rewardName(reward), contentWidth - 8, TEXT_COLOR, 8);
        }
        return lines;
    }

    private void addWrapped(List<DisplayLine> lines, Component component, int width,
                            int color, int indent) {
        // The width is floored at 20 so a very narrow panel still gets a usable width. Each
        // sequence returned becomes its own row with the same colour and indent.
        for (FormattedCharSequence text : f_96547_.m_92923_(component, Math.max(20, width))) {
            lines.add(new DisplayLine(text, color, indent));
        }
    }

    private static Component status(ClassBookQuestSnapshot.PageStatus status) {
        // The key is built from the enum constant name, so AWAITING_COMMISSION looks up
        // "...status.awaiting_commission". A new constant needs a matching translation key.
        return Component.m_237115_("screen.marshals_charge.class_book.status."
                + status.name().toLowerCase(Locale.ROOT));
    }

    private static int statusColor(ClassBookQuestSnapshot.PageStatus status) {
        // This switch expression has no default, so a new PageStatus constant fails to compile
        // until it is given a colour here.
        return switch (status) {
            case COMPLETED -> COMPLETE_COLOR;
            case FAILED -> FAILED_COLOR;
            case ACTIVE -> HEADING_COLOR;
            case LOCKED, AWAITING_COMMISSION -> MUTED_COLOR;
        };
    }

    private static Component targetName(RpgQuestDefinition.ObjectiveType type,
                                        ResourceLocation targetId) {
        // Single-variant item objectives take their name from RpgQuestObjectiveNames rather than
        // the registry.
        if (type == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT) {
            return RpgQuestObjectiveNames.name(type, targetId);
        }
        if (type == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM) {
            Item item = ForgeRegistries.ITEMS.getValue(targetId);
            if (item != null) {
                return item.m_41466_();
            }
        } else if (type == RpgQuestDefinition.ObjectiveType.KILL_ENTITY) {
            EntityType<?> entity = ForgeRegistries.ENTITY_TYPES.getValue(targetId);
            if (entity != null) {
                return entity.m_20676_();
            }
        }
        // Objective types other than item and entity, and ids with no registry entry, fall back to
        // showing the raw id string.
        return Component.m_237113_(targetId.toString());
    }

    /**
     * Experience rewards show only the amount. Recipe unlocks show only the target's name. Every
     * other reward type shows the amount with the item name.
     */
    private static Component rewardName(ClassBookQuestSnapshot.Reward reward) {
        if (reward.type() == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE) {
            return Component.m_237110_(
                    "screen.marshals_charge.class_book.reward.experience", reward.amount());
        }
        Component target = itemName(reward.targetId());
        if (reward.type() == RpgQuestDefinition.RewardType.UNLOCK_RECIPE) {
            return Component.m_237110_(
                    "screen.marshals_charge.class_book.reward.recipe", target);
        }
        return Component.m_237110_(
                "screen.marshals_charge.class_book.reward.item", reward.amount(), target);
    }

    private static Component itemName(ResourceLocation targetId) {
        if (targetId != null) {
            Item item = ForgeRegistries.ITEMS.getValue(targetId);
            if (item != null) {
                return item.m_41466_();
            }
            return Component.m_237113_(targetId.toString());
        }
        // A reward with no target id gets a translated placeholder instead of an id string.
        return Component.m_237115_("screen.marshals_charge.class_book.reward.unknown");
    }

    /**
     * Only the two listed ids in the marshals_charge namespace get translated entity names. Any
     * other giver shows its full namespaced id.
     */
    private static Component giverName(ResourceLocation giverId) {
        if ("marshals_charge".equals(giverId.m_135827_())
                && "thargus".equals(giverId.m_135815_())) {
            return Component.m_237115_("entity.marshals_charge.thargus");
        }
        if ("marshals_charge".equals(giverId.m_135827_())
                && "chandra".equals(giverId.m_135815_())) {
            return Component.m_237115_("entity.marshals_charge.chandra");
        }
        return Component.m_237113_(giverId.toString());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling is consumed only when the content overflows; otherwise the event goes to the
        // superclass. A positive delta moves toward the top, and the result is clamped to 0
        // through maximumScroll.
        if (maximumScroll > 0) {
            scrollOffset = Math.max(0, Math.min(maximumScroll,
                    scrollOffset - (int) Math.signum(delta) * LINE_HEIGHT * 2));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The same mapping that requests the book also dismisses this screen.
        if (ClientClassBookKeyMapping.open().m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void changePage(int amount) {
        // Clamps to the last page. With no pages, min(-1, …) is raised back to 0 by the outer max.
        pageIndex = Math.max(0, Math.min(snapshot.pages().size() - 1, pageIndex + amount));
        // The scroll values are reset so the new page starts at its top. maximumScroll is
        // recomputed on the next draw.
        scrollOffset = 0;
        maximumScroll = 0;
        updateButtons();
    }

    private void updateButtons() {
        boolean hasPages = !snapshot.pages().isEmpty();
        // f_93623_ is true for previous only past the first page, and true for next only before
        // the last page. Both are false with no pages.
        previousButton.f_93623_ = hasPages && pageIndex > 0;
        nextButton.f_93623_ = hasPages && pageIndex + 1 < snapshot.pages().size();
    }

    private int panelLeft() {
        // The panel is at most 420 pixels wide with an 8-pixel margin. At f_96543_ = 500 it spans
        // 40 to 460; at 300, (300 - 16) / 2 = 142 gives 8 to 292.
        return Math.max(8, f_96543_ / 2 - Math.min(210, (f_96543_ - 16) / 2));
    }

    private int panelRight() {
        return Math.min(f_96543_ - 8, f_96543_ / 2 + Math.min(210, (f_96543_ - 16) / 2));
    }

    private int panelTop() {
        // Same rule vertically, capped at 280 pixels tall. At f_96544_ = 400 it spans 60 to 340.
        return Math.max(8, f_96544_ / 2 - Math.min(140, (f_96544_ - 16) / 2));
    }

    private int panelBottom() {
        return Math.min(f_96544_ - 8, f_96544_ / 2 + Math.min(140, (f_96544_ - 16) / 2));
    }

    private record DisplayLine(FormattedCharSequence text, int color, int indent) {
        /**
         * A blank row takes one LINE_HEIGHT of space, which separates the sections.
         */
        private static DisplayLine blank() {
            return new DisplayLine(Component.m_237119_().m_7532_(), TEXT_COLOR, 0);
        }
    }
}
