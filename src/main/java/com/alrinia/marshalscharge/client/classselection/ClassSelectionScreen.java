/*
 * Client-side class picker that shows a roster of class cards, lets the player move a highlight by
 * click or arrow key, then opens a detail page for the highlighted class and sends a confirmation
 * packet carrying the snapshot's token and the chosen class id. The screen switches between two
 * pages held in the page field, and the state-changing methods call updateButtons so the three
 * buttons match page, submitting and failed. A server reply enters through acceptResult, which
 * ignores replies whose token differs from the snapshot's. m_86600_ also watches synced player
 * data so the screen completes once a class is recorded. Positions are recomputed from f_96543_
 * and f_96544_ on each call; only the gear icon hit boxes collected while drawing are kept between
 * calls.
 */
package com.alrinia.marshalscharge.client.classselection;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundClassSelectionResult;
import com.alrinia.marshalscharge.network.packet.ServerboundConfirmClassSelection;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSnapshot;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class ClassSelectionScreen extends Screen {
    /**
     * Colours are packed ARGB ints with alpha in the top byte; PANEL_COLOR and DETAIL_COLOR are
     * slightly translucent (0xF0 and 0xE8), the rest opaque.
     */
    private static final int PANEL_COLOR = 0xF0211A17;
    private static final int DETAIL_COLOR = 0xE8322721;
    private static final int BORDER_COLOR = 0xFFE1B96A;
    private static final int TEXT_COLOR = 0xFFF1E5CA;
    private static final int MUTED_COLOR = 0xFFBBAF96;
    private static final int HEADING_COLOR = 0xFFFFCE73;
    private static final int WARNING_COLOR = 0xFFFFA657;
    private static final int ERROR_COLOR = 0xFFFF7777;

    /**
     * Card art is sampled as one whole 360x640 image, a 9:16 ratio that rosterCardRects and
     * detailCardRect keep when they size cards, so the art is scaled without distortion.
     */
    private static final int CARD_TEXTURE_WIDTH = 360;
    private static final int CARD_TEXTURE_HEIGHT = 640;
    private static final int CARD_GAP = 8;
    /**
     * Ability icons are square 128x128 textures drawn whole and scaled to whatever size
     * renderAbilityIcon is given.
     */
    private static final int ABILITY_TEXTURE_SIZE = 128;
    /**
     * Caps the wrapped lines of class and ability descriptions so one long translation cannot push
     * later rows out of their layout slots.
     */
    private static final int MAX_PREVIEW_LINES = 3;
    /**
     * Fixed roster order for the four classes with art; classes from the snapshot that are not
     * among them get textureless fallback cards appended after these.
     */
    private static final List<ClassCard> ART_CARDS = List.of(
            artCard("marshal"),
            artCard("sorcerer"),
            artCard("druid"),
            artCard("rogue"));

    private enum Page {
        ROSTER,
        DETAIL
    }

    /**
     * Fixed for the life of the screen; its token ties every packet sent and every reply accepted
     * to this one offer.
     */
    private final ClassSelectionSnapshot snapshot;
    private final List<GearIcon> gearIcons = new ArrayList<>();
    /**
     * May hold art cards for classes the snapshot does not offer; those draw dark and cannot be
     * picked because optionIndex returns -1 for them.
     */
    private final List<ClassCard> visibleCards;
    /**
     * Indexes snapshot.options(), not visibleCards; it starts at 0, so the screen needs at least
     * one option.
     */
    private int selectedIndex;
    private Page page = Page.ROSTER;
    /**
     * True from the moment a confirmation is sent until a non-success reply arrives; while set,
     * roster input and page switches are ignored.
     */
    private boolean submitting;
    /**
     * Set by a non-success reply; it turns the choose button into a request for a fresh offer
     * instead of a second submission.
     */
    private boolean failed;
    /**
     * An empty message means nothing is drawn in the result slot of the detail page.
     */
    private Component resultMessage = Component.m_237119_();
    /**
     * The buttons stay null until m_7856_ builds them, and updateButtons returns early until all
     * three exist.
     */
    private Button selectButton;
    private Button chooseButton;
    private Button postponeButton;

    public ClassSelectionScreen(ClassSelectionSnapshot snapshot) {
        super(Component.m_237115_("screen.marshals_charge.class_selection.title"));
        this.snapshot = snapshot;
        this.visibleCards = buildVisibleCards(snapshot);
    }

    @Override
    protected void m_7856_() {
        // The select button is created under the currently highlighted roster card; updateButtons
        // moves it whenever the highlight changes.
        Rect selectedCard = selectedCardRect();
        selectButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("screen.marshals_charge.class_selection.select"),
                        button -> showDetails())
                .m_252987_(selectedCard.x(), selectedCard.bottom() + 4, selectedCard.width(), 20)
                .m_253136_());
        // Created with an empty label because updateButtons fills in the class name or the failure
        // text right after.
        chooseButton = m_142416_(Button.m_253074_(
                        Component.m_237119_(),
                        button -> submitSelection())
                .m_252987_(panelRight() - chooseButtonWidth() - 10, panelBottom() - 26, chooseButtonWidth(), 20)
                .m_253136_());
        postponeButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("screen.marshals_charge.class_selection.not_now"),
                        button -> returnToRoster())
                .m_252987_(detailLeft() + 10, panelBottom() - 26, backButtonWidth(), 20)
                .m_253136_());
        // Hides or shows each button for the starting roster page and sets the choose label before
        // the first frame.
        updateButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The panel bounds are read once per frame and shared by the frame, the title lines and
        // both page renderers.
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();

        graphics.m_280509_(left, top, right, bottom, PANEL_COLOR);
        graphics.m_280637_(left, top, right - left, bottom - top, BORDER_COLOR);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 10, HEADING_COLOR);
        graphics.m_280653_(
                f_96547_,
                Component.m_237115_("screen.marshals_charge.class_selection.subtitle"),
                f_96543_ / 2,
                top + 21,
                WARNING_COLOR);

        if (page == Page.ROSTER) {
            renderRoster(graphics);
        } else {
            renderDetailPage(graphics);
        }
        // The gear tooltip is drawn after everything else so it lies on top, using the icons
        // renderClassSummary recorded earlier in the same frame.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (page == Page.DETAIL) {
            renderGearTooltip(graphics, mouseX, mouseY);
        }
    }

    private void renderRoster(GuiGraphics graphics) {
        List<Rect> cardRects = rosterCardRects();
        ResourceLocation selectedClass = selectedOption().classId();
        for (int index = 0; index < visibleCards.size(); index++) {
            ClassCard card = visibleCards.get(index);
            Rect rect = cardRects.get(index);
            // A card is highlighted only when it matches the selected option and that class is
            // actually in the snapshot.
            boolean selected = card.classId().equals(selectedClass)
                    && optionIndex(card.classId()) >= 0;
            if (selected) {
                renderSelectionGlow(graphics, rect);
            }
            renderCard(graphics, card, rect, selected);
        }
        // Roster frames record no gear, so the list is emptied to drop hit boxes left from the
        // last detail frame.
        gearIcons.clear();
    }

    private void renderDetailPage(GuiGraphics graphics) {
        int detailLeft = detailLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        // Tints the right-hand area from detailLeft to the panel edge, leaving 32 pixels above for
        // the title and 34 below for the buttons.
        graphics.m_280509_(detailLeft, top + 32, right - 1, bottom - 34, DETAIL_COLOR);
        ClassCard selectedCard = selectedCard();
        renderCard(graphics, selectedCard, detailCardRect(), true);
        // Details are inset 12 pixels on each side of the tinted area and stop 42 pixels above the
        // panel bottom.
        renderDetails(graphics, selectedOption(), detailLeft + 12, top + 50, right - detailLeft - 24, bottom - 42);
    }

    private void renderCard(GuiGraphics graphics, ClassCard card, Rect rect, boolean highlighted) {
        // Highlighted cards use the texture ending in 1, others the one ending in 2; fallback
        // cards have both null.
        ResourceLocation texture = highlighted ? card.highlightedTexture() : card.darkTexture();
        if (texture != null) {
            graphics.m_280411_(
                    texture,
                    rect.x(), rect.y(), rect.width(), rect.height(),
                    0.0F, 0.0F,
                    CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT,
                    CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT);
            // Art cards stop here; the placeholder below is only for cards without textures.
            return;
        }

        graphics.m_280509_(rect.x(), rect.y(), rect.right(), rect.bottom(), 0xD0181513);
        graphics.m_280637_(rect.x(), rect.y(), rect.width(), rect.height(), MUTED_COLOR);
        // The placeholder shows the class name 14 pixels above its bottom edge, but only for
        // classes present in the snapshot.
        int optionIndex = optionIndex(card.classId());
        if (optionIndex >= 0) {
            graphics.m_280653_(
                    f_96547_,
                    Component.m_237115_(snapshot.options().get(optionIndex).nameKey()),
                    rect.x() + rect.width() / 2,
                    rect.y() + rect.height() - 14,
                    highlighted ? HEADING_COLOR : MUTED_COLOR);
        }
    }

    private void renderSelectionGlow(GuiGraphics graphics, Rect rect) {
        // The clock value taken modulo 1800 gives a phase that cycles once every 1800 ms; at a
        // remainder of 450 the phase is pi/2, sine is 1 and pulse is 24, while at 1350 sine is -1
        // and pulse is 0.
        double phase = (Util.m_137550_() % 1_800L) / 1_800.0D * Math.PI * 2.0D;
        int pulse = (int) Math.round((Math.sin(phase) + 1.0D) * 12.0D);
        // Three rings widen by one pixel each and fade outward: alpha runs 224 to 248 for the
        // inner ring, 88 to 112 for the middle and 32 to 56 for the outer, with the pulse shifted
        // into the top byte over a fixed RGB.
        graphics.m_280637_(
                rect.x() - 1,
                rect.y() - 1,
                rect.width() + 2,
                rect.height() + 2,
                (224 + pulse) << 24 | 0x00E1B96A);
        graphics.m_280637_(
                rect.x() - 2,
                rect.y() - 2,
                rect.width() + 4,
                rect.height() + 4,
                (88 + pulse) << 24 | 0x00FFD37A);
        graphics.m_280637_(
                rect.x() - 3,
                rect.y() - 3,
                rect.width() + 6,
                rect.height() + 6,
                (32 + pulse) << 24 | 0x00FFD37A);
    }

    private void renderDetails(
            GuiGraphics graphics,
            ClassSelectionSnapshot.Option option,
            int x,
            int y,
            int contentWidth,
            int contentBottom) {
        // All geometry comes from ClassSelectionDetailLayout.calculate with a height of
        // contentBottom minus y; the summary fills layout.summary() and abilities fill
        // layout.abilityRows().
        ClassSelectionDetailLayout.Layout layout = ClassSelectionDetailLayout.calculate(
                x,
                y,
                contentWidth,
                contentBottom - y);
        renderClassSummary(graphics, option, layout.summary());
        renderAbilityPreviews(graphics, option.abilityPreviews(), layout);
    }

    private void renderClassSummary(
            GuiGraphics graphics,
            ClassSelectionSnapshot.Option option,
            ClassSelectionDetailLayout.Rect bounds) {
        int x = bounds.x();
        // cursorY stacks each block under the previous one; every draw step returns or adds its
        // own height plus a small gap.
        int cursorY = bounds.y();

        graphics.m_280614_(f_96547_, Component.m_237115_(option.nameKey()), x, cursorY, HEADING_COLOR, false);
        // drawWrappedLimited returns the y just below the lines it drew, and 4 pixels are added as
        // a gap.
        cursorY = drawWrappedLimited(
                        graphics,
                        Component.m_237115_(option.descriptionKey()),
                        x,
                        cursorY + 14,
                        bounds.width(),
                        TEXT_COLOR,
                        MAX_PREVIEW_LINES)
                + 4;

        // With a signature ability the summary shows its icon and text; without one the class icon
        // stands alone at the same size.
        if (option.signatureAbility().isPresent()) {
            ClassSelectionSnapshot.AbilityPreview signature = option.signatureAbility().orElseThrow();
            // Icons are 48 pixels when the summary is at least 260 wide, otherwise 36.
            int iconSize = bounds.width() >= 260 ? 48 : 36;
            renderAbilityIcon(graphics, signature.icon(), x, cursorY, iconSize);
            int textX = x + iconSize + 8;
            // Text sits 8 pixels right of the icon and is never narrower than 40 pixels, even if
            // that runs past the bounds.
            int textWidth = Math.max(40, bounds.right() - textX);
            graphics.m_280614_(f_96547_, Component.m_237115_(signature.nameKey()), textX, cursorY + 2, HEADING_COLOR, false);
            int signatureTextBottom = drawWrappedLimited(
                    graphics,
                    previewCopy(signature),
                    textX,
                    cursorY + 16,
                    textWidth,
                    TEXT_COLOR,
                    MAX_PREVIEW_LINES);
            // The cursor moves past whichever is taller, icon or text, plus 9: an icon of 48 at y
            // 100 with text ending at 140 gives max(148, 140) + 9 = 157.
            cursorY = Math.max(cursorY + iconSize, signatureTextBottom) + 9;
        } else {
            int iconSize = bounds.width() >= 260 ? 48 : 36;
            renderAbilityIcon(graphics, option.icon(), x, cursorY, iconSize);
            cursorY += iconSize + 9;
        }

        // One line showing the resource name with its starting and maximum amounts as format
        // arguments.
        graphics.m_280614_(f_96547_, Component.m_237110_(
                        "screen.marshals_charge.class_selection.resource",
                        Component.m_237115_(option.resource().nameKey()),
                        option.resource().startingAmount(),
                        option.resource().maximumAmount()),
                x,
                cursorY,
                TEXT_COLOR,
                false);
        // The resource description is indented 8 pixels, kept at least 40 wide and limited to two
        // lines.
        cursorY = drawWrappedLimited(
                        graphics,
                        Component.m_237115_(option.resource().descriptionKey()),
                        x + 8,
                        cursorY + 12,
                        Math.max(40, bounds.width() - 8),
                        MUTED_COLOR,
                        2)
                + 4;
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.marshals_charge.class_selection.starting_kit"), x, cursorY, HEADING_COLOR, false);
        cursorY += 12;

        // Gear hit boxes are rebuilt every frame; items missing from the registry are skipped
        // without leaving a gap, and each drawn item steps 22 pixels right on a single row.
        gearIcons.clear();
        int gearX = x;
        for (ClassSelectionSnapshot.StartingGear gear : option.startingGear()) {
            Item item = ForgeRegistries.ITEMS.getValue(gear.itemId());
            if (item == null) {
                continue;
            }
            ItemStack stack = new ItemStack(item, gear.count());
            graphics.m_280480_(stack, gearX, cursorY);
            gearIcons.add(new GearIcon(stack, gearX, cursorY));
            gearX += 22;
        }
        // The cursor advances one 22-pixel row even when no gear was drawn.
        cursorY += 22;

        Component weapons = Component.m_237110_(
                "screen.marshals_charge.class_selection.weapons",
                weaponList(option.weaponFamilies()));
        cursorY = drawWrappedLimited(graphics, weapons, x, cursorY, bounds.width(), TEXT_COLOR, 2);

        // The message sits 10 pixels above the summary bottom in the error colour, including the
        // in-progress submitting message.
        if (!resultMessage.getString().isEmpty()) {
            graphics.m_280614_(f_96547_, resultMessage, x, bounds.bottom() - 10, ERROR_COLOR, false);
        }
    }

    private void renderAbilityPreviews(
            GuiGraphics graphics,
            List<ClassSelectionSnapshot.AbilityPreview> previews,
            ClassSelectionDetailLayout.Layout layout) {
        // Only as many previews as the layout has rows are drawn; with 5 previews and 3 rows the
        // last 2 are dropped.
        int count = Math.min(previews.size(), layout.abilityRows().size());
        for (int index = 0; index < count; index++) {
            ClassSelectionSnapshot.AbilityPreview preview = previews.get(index);
            ClassSelectionDetailLayout.AbilityRow row = layout.abilityRows().get(index);
            // Icon size is the row's icon width, so the layout decides whether icons grow or
            // shrink.
            renderAbilityIcon(graphics, preview.icon(), row.icon().x(), row.icon().y(), row.icon().width());
            graphics.m_280614_(
                    f_96547_,
                    Component.m_237115_(preview.nameKey()),
                    row.text().x(),
                    row.text().y(),
                    HEADING_COLOR,
                    false);
            drawWrappedLimited(
                    graphics,
                    previewCopy(preview),
                    row.text().x(),
                    row.text().y() + 14,
                    row.text().width(),
                    TEXT_COLOR,
                    MAX_PREVIEW_LINES);
        }
    }

    /**
     * Draws the entire 128x128 texture scaled into a size-by-size square.
     */
    private void renderAbilityIcon(GuiGraphics graphics, ResourceLocation icon, int x, int y, int size) {
        graphics.m_280411_(
                icon,
                x, y, size, size,
                0.0F, 0.0F,
                ABILITY_TEXTURE_SIZE, ABILITY_TEXTURE_SIZE,
                ABILITY_TEXTURE_SIZE, ABILITY_TEXTURE_SIZE);
    }

    private static Component previewCopy(ClassSelectionSnapshot.AbilityPreview preview) {
        // The shorter preview key is used when I18n.m_118936_ returns true for it; otherwise the
        // full description key is shown.
        String key = I18n.m_118936_(preview.previewDescriptionKey())
                ? preview.previewDescriptionKey()
                : preview.descriptionKey();
        return Component.m_237115_(key);
    }

    /**
     * Renders wrapped text at 80% scale, limited to the given number of lines.
     */
    private int drawWrappedLimited(
            GuiGraphics graphics,
            Component component,
            int x,
            int y,
            int availableWidth,
            int color,
            int maximumLines) {
        // Lines are wrapped to the width given by bodyTextWrapWidth, not to availableWidth
        // directly, because the text is drawn scaled.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                component,
                ClassSelectionDetailLayout.bodyTextWrapWidth(availableWidth));
        // Lines past the cap are silently dropped rather than truncated with a marker.
        int count = Math.min(maximumLines, lines.size());
        // The translate and scale sit between m_85836_ and m_85849_, so each line is placed at 0,
        // index times 10 relative to x and y in scaled space.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(ClassSelectionDetailLayout.BODY_TEXT_SCALE,
                ClassSelectionDetailLayout.BODY_TEXT_SCALE, 1.0F);
        for (int index = 0; index < count; index++) {
            graphics.m_280649_(
                    f_96547_,
                    lines.get(index),
                    0,
                    index * 10,
                    color,
                    false);
        }
        graphics.m_280168_().m_85849_();
        // The returned bottom comes from bodyTextHeight of the lines actually drawn, so dropped
        // lines take no space.
        return y + ClassSelectionDetailLayout.bodyTextHeight(count);
    }

    /**
     * Builds one component of translation keys weapon_family.namespace.path joined by ", "; an
     * empty list yields an empty component.
     */
    private Component weaponList(List<ResourceLocation> weaponFamilies) {
        MutableComponent result = Component.m_237119_();
        for (int index = 0; index < weaponFamilies.size(); index++) {
            ResourceLocation id = weaponFamilies.get(index);
            if (index > 0) {
                result.m_7220_(Component.m_237113_(", "));
            }
            result.m_7220_(Component.m_237115_("weapon_family." + id.m_135827_() + "." + id.m_135815_()));
        }
        return result;
    }

    private void renderGearTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        for (GearIcon icon : gearIcons) {
            // Hit boxes are 16 pixels square at each recorded gear position; the first match wins
            // and only one tooltip is drawn.
            if (mouseX >= icon.x() && mouseX < icon.x() + 16 && mouseY >= icon.y() && mouseY < icon.y() + 16) {
                graphics.m_280153_(f_96547_, icon.stack(), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left click on the roster while not submitting can change the highlight; all other
        // clicks go to the superclass.
        if (page == Page.ROSTER && button == 0 && !submitting) {
            List<Rect> cardRects = rosterCardRects();
            for (int index = 0; index < visibleCards.size(); index++) {
                Rect rect = cardRects.get(index);
                if (!rect.contains(mouseX, mouseY)) {
                    continue;
                }
                int optionIndex = optionIndex(visibleCards.get(index).classId());
                if (optionIndex >= 0) {
                    selectOption(optionIndex);
                }
                // A click on a card is consumed even when its class is not offered, so it never
                // falls through to widgets beneath.
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape goes to m_7379_, which opens the pause screen instead of leaving the choice
        // unmade.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        if (page == Page.ROSTER && !submitting) {
            if (keyCode == GLFW.GLFW_KEY_LEFT) {
                moveSelection(-1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                moveSelection(1);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Arrow keys step through snapshot order, not visible card order, wrapping with floorMod: with
     * 3 options, moving -1 from index 0 gives 2.
     */
    private void moveSelection(int direction) {
        // With zero or one option there is nothing to move to.
        if (snapshot.options().size() < 2) {
            return;
        }
        selectedIndex = Math.floorMod(selectedIndex + direction, snapshot.options().size());
        clearTransientResult();
        updateButtons();
    }

    private void selectOption(int optionIndex) {
        // Guards against out-of-range indexes as well as changes during a submission.
        if (submitting || optionIndex < 0 || optionIndex >= snapshot.options().size()) {
            return;
        }
        selectedIndex = optionIndex;
        clearTransientResult();
        updateButtons();
    }

    /**
     * Leaves submitting untouched; only the failure flag and message are reset.
     */
    private void clearTransientResult() {
        failed = false;
        resultMessage = Component.m_237119_();
    }

    private void showDetails() {
        if (submitting) {
            return;
        }
        page = Page.DETAIL;
        clearTransientResult();
        updateButtons();
    }

    private void returnToRoster() {
        if (submitting) {
            return;
        }
        page = Page.ROSTER;
        clearTransientResult();
        updateButtons();
    }

    private void submitSelection() {
        // In the failed state the choose button asks the handler to reopen with a fresh offer for
        // this token; this is checked before the page and submitting guards.
        if (failed) {
            ClientClassSelectionHandler.reopenFreshOffer(snapshot.token());
            return;
        }
        if (page != Page.DETAIL || submitting) {
            return;
        }
        // submitting is set before the packet is sent, so repeated clicks are ignored and
        // updateButtons disables the buttons.
        submitting = true;
        resultMessage = Component.m_237115_("screen.marshals_charge.class_selection.submitting");
        updateButtons();
        ModNetwork.sendToServer(new ServerboundConfirmClassSelection(
                snapshot.token(),
                selectedOption().classId()));
    }

    void acceptResult(ClientboundClassSelectionResult message) {
        // Replies for any other token belong to an older offer and are ignored.
        if (message.token() != snapshot.token()) {
            return;
        }
        // On success the handler finishes the flow and this screen's flags are left as they are.
        if (message.status() == RpgClassSelectionUiService.SubmissionStatus.SELECTED) {
            ClientClassSelectionHandler.completeSelection();
            return;
        }
        // Any other status unlocks the screen, stays on the detail page and marks it failed so the
        // choose button offers a refresh.
        submitting = false;
        page = Page.DETAIL;
        failed = true;
        // The message key is the status name lower-cased under the result prefix, so each status
        // needs its own translation entry.
        resultMessage = Component.m_237115_(
                "screen.marshals_charge.class_selection.result."
                        + message.status().name().toLowerCase(Locale.ROOT));
        updateButtons();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Synced data showing a selected class completes the screen even if no result packet
        // arrives; missing data counts as not selected.
        if (ClientRpgSyncManager.dataCopy()
                .map(PlayerRpgData::hasSelectedClass)
                .orElse(false)) {
            ClientClassSelectionHandler.completeSelection();
        }
    }

    /**
     * Lets ClientClassSelectionHandler check whether this screen is waiting for a fresh offer.
     */
    boolean hasFailedResult() {
        return failed;
    }

    /**
     * Re-runs updateButtons so the failed-state choose button can switch label and turn active
     * once hasFreshOffer reports true.
     */
    void offerRefreshAvailable() {
        updateButtons();
    }

    private void updateButtons() {
        if (selectButton == null || chooseButton == null || postponeButton == null) {
            return;
        }
        // On the roster only the select button's f_93624_ is set, and it follows the highlighted
        // card; its f_93623_ is cleared while submitting.
        if (page == Page.ROSTER) {
            Rect selectedCard = selectedCardRect();
            selectButton.m_264152_(selectedCard.x(), selectedCard.bottom() + 4);
            selectButton.f_93624_ = true;
            selectButton.f_93623_ = !submitting;
            chooseButton.f_93624_ = false;
            postponeButton.f_93624_ = false;
            return;
        }
        selectButton.f_93624_ = false;
        chooseButton.f_93624_ = true;
        // Detail buttons are resized and moved from the current panel geometry each time, so they
        // track screen size changes.
        chooseButton.m_93674_(chooseButtonWidth());
        chooseButton.m_264152_(panelRight() - chooseButtonWidth() - 10, panelBottom() - 26);
        postponeButton.m_93674_(backButtonWidth());
        postponeButton.m_264152_(detailLeft() + 10, panelBottom() - 26);
        // After a failure the choose button reads back-to-classes when a fresh offer exists and
        // refreshing otherwise, with f_93623_ true only in the first case; the postpone button is
        // hidden.
        if (failed) {
            boolean freshOffer = ClientClassSelectionHandler.hasFreshOffer(snapshot.token());
            chooseButton.m_93666_(Component.m_237115_(
                    freshOffer
                            ? "screen.marshals_charge.class_selection.back_to_classes"
                            : "screen.marshals_charge.class_selection.refreshing_classes"));
            chooseButton.f_93623_ = freshOffer;
            postponeButton.f_93624_ = false;
            return;
        }
        // The normal label names the selected class, and both detail buttons follow submitting.
        chooseButton.m_93666_(Component.m_237110_(
                "screen.marshals_charge.class_selection.choose",
                Component.m_237115_(selectedOption().nameKey())));
        chooseButton.f_93623_ = !submitting;
        postponeButton.f_93624_ = true;
        postponeButton.f_93623_ = !submitting;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The pause screen opens only when minecraft.f_91074_ is not null; otherwise nothing
        // happens and this screen stays.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.m_91152_(new PauseScreen(true));
        }
    }

    private ClassSelectionSnapshot.Option selectedOption() {
        // List.get throws when the snapshot has no options, so every caller assumes at least one.
        return snapshot.options().get(selectedIndex);
    }

    private int optionIndex(ResourceLocation classId) {
        // Linear search by class id; returns -1 for classes not in the snapshot.
        for (int index = 0; index < snapshot.options().size(); index++) {
            if (snapshot.options().get(index).classId().equals(classId)) {
                return index;
            }
        }
        return -1;
    }

    private ClassCard selectedCard() {
        ResourceLocation selectedClass = selectedOption().classId();
        // The first visible card for the class is used, with a textureless card built on demand if
        // none matches.
        return visibleCards.stream()
                .filter(card -> card.classId().equals(selectedClass))
                .findFirst()
                .orElseGet(() -> fallbackCard(selectedClass));
    }

    private Rect selectedCardRect() {
        ResourceLocation selectedClass = selectedOption().classId();
        List<Rect> rects = rosterCardRects();
        for (int index = 0; index < visibleCards.size(); index++) {
            if (visibleCards.get(index).classId().equals(selectedClass)) {
                return rects.get(index);
            }
        }
        // Falls back to the first card position when the selected class has no visible card.
        return rects.get(0);
    }

    private List<Rect> rosterCardRects() {
        int count = visibleCards.size();
        int left = panelLeft();
        // Cards start 43 pixels below the panel top and leave 32 pixels at the bottom for the
        // select button; 28 pixels of width are reserved.
        int top = panelTop() + 43;
        int availableWidth = panelRight() - left - 28;
        int availableHeight = Math.max(40, panelBottom() - 32 - top);
        // Gap is a tenth of the per-card share clamped to 3..8, or 0 for a single card; with 436
        // pixels and 4 cards, 436 / 40 = 10 clamps to 8.
        int gap = count > 1 ? Math.min(CARD_GAP, Math.max(3, availableWidth / (count * 10))) : 0;
        // Keep the 9:16 card treatment centered in the available body space.
        int widthFromHeight = Math.max(24, availableHeight * 9 / 16);
        int widthFromRow = Math.max(24, (availableWidth - gap * (count - 1)) / count);
        // The smaller of the height-bound and row-bound widths wins: on a 480x270 screen the
        // height allows 179 * 9 / 16 = 100 and the row (436 - 24) / 4 = 103, so cards are 100x177,
        // the row is 424 wide starting at x 28 and y 52.
        int cardWidth = Math.min(widthFromHeight, widthFromRow);
        int cardHeight = cardWidth * 16 / 9;
        int totalWidth = cardWidth * count + gap * (count - 1);
        int rowLeft = left + (panelRight() - left - totalWidth) / 2;
        int rowTop = top + Math.max(0, (availableHeight - cardHeight) / 2);
        List<Rect> result = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            result.add(new Rect(rowLeft + index * (cardWidth + gap), rowTop, cardWidth, cardHeight));
        }
        return List.copyOf(result);
    }

    private Rect detailCardRect() {
        // The detail card is at most 145 wide, 28 narrower than its column and 9:16; on a 480x270
        // screen the column is 116 and height 174, giving min(145, 88, 97) = 88, so the card is
        // 88x156 at 22, 59.
        int top = panelTop() + 42;
        int availableHeight = Math.max(40, panelBottom() - 38 - top);
        int columnWidth = detailLeft() - panelLeft();
        int cardWidth = Math.min(145, Math.min(columnWidth - 28, availableHeight * 9 / 16));
        int cardHeight = cardWidth * 16 / 9;
        int x = panelLeft() + (columnWidth - cardWidth) / 2;
        int y = top + Math.max(0, (availableHeight - cardHeight) / 2);
        return new Rect(x, y, cardWidth, cardHeight);
    }

    private int detailLeft() {
        int panelWidth = panelRight() - panelLeft();
        // The left column takes a quarter of the panel width clamped to 102..210; a 464-wide panel
        // gives 116.
        return panelLeft() + Math.min(210, Math.max(102, panelWidth / 4));
    }

    private int panelLeft() {
        // The panel is centred with at least an 8-pixel margin and at most 930 wide: a 1000-wide
        // screen gives 35 to 965.
        return Math.max(8, f_96543_ / 2 - Math.min(465, (f_96543_ - 16) / 2));
    }

    private int panelRight() {
        return Math.min(f_96543_ - 8, f_96543_ / 2 + Math.min(465, (f_96543_ - 16) / 2));
    }

    private int panelTop() {
        // Vertically the panel is centred with an 8-pixel margin and a 390-pixel height cap, using
        // f_96544_.
        return Math.max(8, f_96544_ / 2 - Math.min(195, (f_96544_ - 16) / 2));
    }

    private int panelBottom() {
        return Math.min(f_96544_ - 8, f_96544_ / 2 + Math.min(195, (f_96544_ - 16) / 2));
    }

    private int chooseButtonWidth() {
        // The choose button takes a quarter of the panel width clamped to 154..230.
        return Math.min(230, Math.max(154, (panelRight() - panelLeft()) / 4));
    }

    private int backButtonWidth() {
        // The back button takes a seventh of the panel width clamped to 92..136.
        return Math.min(136, Math.max(92, (panelRight() - panelLeft()) / 7));
    }

    private static List<ClassCard> buildVisibleCards(ClassSelectionSnapshot snapshot) {
        // Art cards always come first, even for classes not offered; each option without one gets
        // a single fallback card, so duplicate class ids add only one.
        List<ClassCard> cards = new ArrayList<>(ART_CARDS);
        for (ClassSelectionSnapshot.Option option : snapshot.options()) {
            if (cards.stream().noneMatch(card -> card.classId().equals(option.classId()))) {
                cards.add(fallbackCard(option.classId()));
            }
        }
        return List.copyOf(cards);
    }

    private static ClassCard artCard(String path) {
        // Class ids use the marshals_charge namespace; for "marshal" the highlighted art is
        // textures/gui/class_selection/select_marshal1.png and the dark art ends in 2.
        return new ClassCard(
                ResourceLocation.fromNamespaceAndPath("marshals_charge", path),
                cardTexture(path + "1"),
                cardTexture(path + "2"));
    }

    private static ClassCard fallbackCard(ResourceLocation classId) {
        // Null textures make renderCard draw the boxed placeholder instead of art.
        return new ClassCard(classId, null, null);
    }

    private static ResourceLocation cardTexture(String fileName) {
        return ResourceLocation.fromNamespaceAndPath(
                "marshals_charge",
                "textures/gui/class_selection/select_" + fileName + ".png");
    }

    private record ClassCard(ResourceLocation classId, ResourceLocation highlightedTexture, ResourceLocation darkTexture) {
    }

    private record Rect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        /**
         * Edges are half-open: a point on x or y is inside, a point on right() or bottom() is not.
         */
        boolean contains(double pointX, double pointY) {
            return pointX >= x && pointX < right() && pointY >= y && pointY < bottom();
        }
    }

    /**
     * Holds the stack drawn in the detail summary and its top-left corner, used for the 16-pixel
     * tooltip hit test.
     */
    private record GearIcon(ItemStack stack, int x, int y) {
    }
}
