/*
 * Draws a choice menu for one speaker over a darkened window and sends the chosen option to the
 * server. m_7856_ fits the 1000×760 design canvas to the window, storing scale, left and top, and
 * places one button per choice in screen pixels. The render method reuses those three fields to
 * draw the portrait, text box, speaker name and prompt in design units, then lets the superclass
 * draw the buttons. A press builds a ServerboundChooseDialogueOption from the menu id, NPC id,
 * choice id and the token received with the menu, calls m_7379_ and sends the message.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceMenuDefinition;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundChooseDialogueOption;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Modal dialogue choice screen laid out on a 1000×760 design canvas. */
@OnlyIn(Dist.CLIENT)
public final class DialogueChoiceScreen extends Screen {
    private static final int DESIGN_WIDTH = 1000;
    private static final int DESIGN_HEIGHT = 760;
    private static final float UI_SCALE = 0.86F;
    private static final int BOX_X = 58;
    private static final int BOX_Y = 440;
    private static final int BOX_WIDTH = 883;
    private static final int BOX_HEIGHT = 279;
    private static final int BOX_TEXTURE_WIDTH = 897;
    private static final int BOX_TEXTURE_HEIGHT = 283;
    private static final int TEXT_X = 112;
    private static final int SPEAKER_Y = 479;
    private static final int BUTTON_WIDTH = 300;
    private static final int THREE_CHOICE_BUTTON_WIDTH = 250;
    private static final int BUTTON_HEIGHT = 83;
    private static final int THREE_CHOICE_BUTTON_HEIGHT = 69;
    private static final int BUTTON_GAP = 50;
    private static final int THREE_CHOICE_BUTTON_GAP = 18;
    private static final int PROMPT_Y = 525;
    private static final int BUTTON_Y = 576;
    private static final float BUTTON_TEXT_SCALE = 2.2F;
    private static final float THREE_CHOICE_BUTTON_TEXT_SCALE = 1.8F;
    private static final float PROMPT_TEXT_SCALE = 1.45F;
    private static final ResourceLocation BLANK_BUTTON = texture("blank_button.png");

    private final DialogueChoiceMenuDefinition menu;
    private final int npcEntityId;
    private final int choiceToken;
    private final ResourceLocation portrait;
    private final ResourceLocation textBox;
    private float scale;
    private int left;
    private int top;

    public DialogueChoiceScreen(
        DialogueChoiceMenuDefinition menu,
        int npcEntityId,
        int choiceToken
    ) {
        super(Component.m_237115_(menu.titleKey()));
        this.menu = Objects.requireNonNull(menu, "menu");
        this.npcEntityId = npcEntityId;
        this.choiceToken = choiceToken;
        // The speaker's asset folder names both textures under textures/gui/dialogue: the portrait
        // at folder/folder.png and the text box at folder/text_box.png.
        String folder = menu.speaker().assetFolder();
        this.portrait = Objects.requireNonNull(ResourceLocation.m_214293_(
            "marshals_charge", "textures/gui/dialogue/" + folder + "/" + folder + ".png"));
        this.textBox = Objects.requireNonNull(ResourceLocation.m_214293_(
            "marshals_charge", "textures/gui/dialogue/" + folder + "/text_box.png"));
    }

    @Override
    protected void m_7856_() {
        // The canvas never grows past 0.86 and shrinks with the tighter axis: an 854×480 window
        // gives 0.86 × 480/760 ≈ 0.543.
        scale = UI_SCALE * Math.min(1.0F, Math.min(
            (float) f_96543_ / DESIGN_WIDTH,
            (float) f_96544_ / DESIGN_HEIGHT));
        // Centres the scaled canvas; for that window left = round((854 − 543.2) / 2) = 155 and top
        // = round((480 − 412.8) / 2) = 34.
        left = Math.round((f_96543_ - DESIGN_WIDTH * scale) / 2.0F);
        top = Math.round((f_96544_ - DESIGN_HEIGHT * scale) / 2.0F);

        // Up to three buttons share a row; with three or more choices, the narrower, shorter,
        // closer-set buttons with smaller text are used.
        int columns = Math.min(3, menu.choices().size());
        int buttonWidth = columns == 3
            ? THREE_CHOICE_BUTTON_WIDTH
            : BUTTON_WIDTH;
        int buttonHeight = columns == 3
            ? THREE_CHOICE_BUTTON_HEIGHT
            : BUTTON_HEIGHT;
        int buttonGap = columns == 3
            ? THREE_CHOICE_BUTTON_GAP
            : BUTTON_GAP;
        float buttonTextScale = columns == 3
            ? THREE_CHOICE_BUTTON_TEXT_SCALE
            : BUTTON_TEXT_SCALE;
        int rowWidth = columns * buttonWidth + (columns - 1) * buttonGap;
        // Two choices give a row of 300 + 50 + 300 = 650 starting at x 175; three give 3 × 250 + 2
        // × 18 = 786 starting at x 107.
        int firstButtonX = (DESIGN_WIDTH - rowWidth) / 2;
        // An empty choice list adds no buttons, so the modulo by a zero column count never runs.
        for (int index = 0; index < menu.choices().size(); index++) {
            DialogueChoiceMenuDefinition.Choice choice = menu.choices().get(index);
            int column = index % columns;
            int row = index / columns;
            int designX = firstButtonX + column * (buttonWidth + buttonGap);
            // Later rows drop by the button height plus 12, so a fourth choice lands in column 0
            // at y = 576 + 69 + 12 = 657.
            int designY = BUTTON_Y + row * (buttonHeight + 12);
            // Button bounds are converted to screen pixels here because super.m_88315_ draws the
            // widgets after the design-space transform has been popped.
            m_142416_(Button.m_253074_(
                    Component.m_237115_(choice.labelKey()),
                    button -> choose(choice))
                .m_252987_(
                    left + Math.round(designX * scale),
                    top + Math.round(designY * scale),
                    Math.round(buttonWidth * scale),
                    Math.round(buttonHeight * scale))
                .build(builder -> new DialogueChoiceButton(
                    builder,
                    scale,
                    buttonTextScale)));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay is drawn before the pose transform, so it covers the whole window rather
        // than just the canvas.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x78000000);
        PoseStack pose = graphics.m_280168_();
        // Every push below is matched by a pop before super.m_88315_, leaving the pose stack as it
        // was found.
        pose.m_85836_();
        pose.m_252880_(left, top, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        RenderSystem.enableBlend();

        DialoguePortraitRenderer.render(graphics, portrait, menu.speaker());
        // The 897×283 text-box image is stretched to 883×279 design units.
        graphics.m_280411_(
            textBox, BOX_X, BOX_Y, BOX_WIDTH, BOX_HEIGHT,
            0.0F, 0.0F, BOX_TEXTURE_WIDTH, BOX_TEXTURE_HEIGHT,
            BOX_TEXTURE_WIDTH, BOX_TEXTURE_HEIGHT);

        pose.m_85836_();
        pose.m_252880_(TEXT_X, SPEAKER_Y, 1.0F);
        // The speaker name reuses the two-choice button text scale of 2.2, however many choices
        // are shown.
        pose.m_85841_(BUTTON_TEXT_SCALE, BUTTON_TEXT_SCALE, 1.0F);
        graphics.m_280614_(f_96547_, Component.m_237115_(menu.speaker().nameKey()),
            0, 0, 0xFFD8A85A, false);
        pose.m_85849_();

        // The three root menus listed in isPromptlessRootMenu skip the title line; every other
        // menu shows its title centred at x 500.
        if (!isPromptlessRootMenu()) {
            pose.m_85836_();
            pose.m_252880_(DESIGN_WIDTH / 2.0F, PROMPT_Y, 1.0F);
            pose.m_85841_(PROMPT_TEXT_SCALE, PROMPT_TEXT_SCALE, 1.0F);
            graphics.m_280653_(f_96547_,
                Component.m_237115_(menu.titleKey()), 0, 0, 0xFFF1F1F1);
            pose.m_85849_();
        }
        RenderSystem.disableBlend();
        pose.m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void choose(DialogueChoiceMenuDefinition.Choice choice) {
        // The token is the one ClientDialogueChoiceHandler passed in from the open message, and it
        // is sent back unchanged with the choice.
        ServerboundChooseDialogueOption message = new ServerboundChooseDialogueOption(
            menu.id(), npcEntityId, choice.id(), choiceToken);
        m_7379_();
        ModNetwork.sendToServer(message);
    }

    private boolean isPromptlessRootMenu() {
        return menu.id().equals(DialogueChoiceCatalog.CHANDRA_ROOT)
            || menu.id().equals(DialogueChoiceCatalog.CHANDRA_ROOT_WITH_RESPEC)
            || menu.id().equals(DialogueChoiceCatalog.DORDRICT_ROOT);
    }

    /** Draws the blank button texture stretched to the widget bounds with centred, scaled text. */
    private static final class DialogueChoiceButton extends Button {
        private final float uiScale;
        private final float buttonTextScale;

        private DialogueChoiceButton(
            Builder builder,
            float uiScale,
            float buttonTextScale
        ) {
            super(builder);
            this.uiScale = uiScale;
            this.buttonTextScale = buttonTextScale;
        }

        @Override
        protected void m_87963_(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
        ) {
            RenderSystem.enableBlend();
            // The full 300×83 source image is stretched to the widget's bounds, so three-choice
            // buttons squeeze the same texture to their smaller size.
            graphics.m_280411_(
                BLANK_BUTTON,
                m_252754_(), m_252907_(),
                m_5711_(), m_93694_(),
                0.0F, 0.0F,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                BUTTON_WIDTH, BUTTON_HEIGHT);

            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            // Widget bounds are already in screen pixels, so the design-unit text scale is
            // multiplied by the canvas scale, for example 2.2 × 0.543 ≈ 1.19.
            float textScale = buttonTextScale * uiScale;
            // The vertical offset subtracts the scaled f_92710_ from the button height and halves
            // the rest, centring one line of text.
            pose.m_252880_(
                m_252754_() + m_5711_() / 2.0F,
                m_252907_() + (m_93694_() - Minecraft.m_91087_().f_91062_.f_92710_ * textScale) / 2.0F,
                1.0F);
            pose.m_85841_(textScale, textScale, 1.0F);
            // Text turns gold while m_198029_ is true.
            int color = m_198029_() ? 0xFFFFD46A : 0xFFF1F1F1;
            graphics.m_280653_(
                Minecraft.m_91087_().f_91062_, m_6035_(), 0, 0, color);
            pose.m_85849_();
            RenderSystem.disableBlend();
        }
    }

    private static ResourceLocation texture(String fileName) {
        return Objects.requireNonNull(ResourceLocation.m_214293_(
            "marshals_charge", "textures/gui/dialogue/" + fileName));
    }
}
