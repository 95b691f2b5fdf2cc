/*
 * Shows one dialogue scene page by page in a 1000-by-760 design space that is scaled to fit the
 * screen. Each page's text is revealed a few characters per tick, an optional voice plays per
 * page, and the player pages with the mouse or keys until pressing done on the last page. Layout
 * is computed in m_7856_ and drawn in m_88315_, and mouse positions are mapped back into design
 * units before hit tests. Each tick checks the NPC and the healthPool sum and closes or interrupts
 * the scene when a check fails. Scenes with a completion action report finish, close or
 * interruption to the server using the completion token.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.dialogue.DialoguePresentationService;
import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueClosed;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueFinished;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueInterrupted;
import com.alrinia.marshalscharge.rpg.rogue.RogueLodgeIntroductionService;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class DialogueScreen extends Screen {
    /**
     * Every layout constant below is in design units; m_88315_ scales the pose so they map onto
     * the real screen.
     */
    private static final int DESIGN_WIDTH = 1000;
    private static final int DESIGN_HEIGHT = 760;
    /**
     * Extra shrink applied on top of the fit-to-screen factor, so the dialogue never fills the
     * whole area.
     */
    private static final float UI_SCALE = 0.86F;

    private static final float TEXT_SCALE = 2.44F;
    /**
     * At 2 characters per tick, a 100-character page is fully revealed after 50 ticks.
     */
    private static final int CHARACTERS_PER_TICK = 2;

    private static final int BOX_X = 58;
    private static final int BOX_Y = 440;
    private static final int BOX_WIDTH = 883;
    private static final int BOX_HEIGHT = 279;
    /**
     * The texture is slightly larger than the drawn box, so the image is scaled to BOX_WIDTH by
     * BOX_HEIGHT when drawn.
     */
    private static final int BOX_TEXTURE_WIDTH = 897;
    private static final int BOX_TEXTURE_HEIGHT = 283;
    private static final int TEXT_X = 112;
    private static final int SPEAKER_Y = 479;
    private static final int TEXT_Y = 511;
    private static final int TEXT_WIDTH = 750;
    private static final int BACK_X = 382;
    private static final int FORWARD_X = 538;
    private static final int NAV_Y = 660;
    private static final int NAV_SIZE = 90;
    private static final int DONE_X = 650;
    private static final int DONE_Y = 654;
    private static final int DONE_WIDTH = 300;
    private static final int DONE_HEIGHT = 83;
    /**
     * Compared directly with the value of m_20280_ in shouldCloseForNpc.
     */
    private static final double MAX_NPC_DISTANCE_SQUARED = 64.0D;

    private final DialogueSceneDefinition scene;
    private final int npcEntityId;
    /**
     * Zero means no server reply is expected, and every notify path then sends nothing.
     */
    private final int completionToken;
    /**
     * Page index that may play the chitter sound, or NO_CHITTER_PAGE; chosen once per screen in
     * the constructor.
     */
    private final int renwaldChitterPage;

    private final ResourceLocation back;
    private final ResourceLocation forward;
    private final ResourceLocation done;
    private final ResourceLocation doneGrayed;

    private int page;
    /**
     * Number of characters of pageText shown; reset to 0 on each page change and clamped to the
     * text length.
     */
    private int revealedCharacters;
    private float scale;
    private int left;
    private int top;
    private boolean initialVoicePlayed;
    /**
     * Set by beginHandlerTransition so that m_7861_ does not send a cancellation.
     */
    private boolean handlerTransition;
    private SoundInstance activeVoice;
    /**
     * A negative value means no baseline yet; it is set in m_7856_ and then refreshed each tick.
     */
    private float lastHealthPool = -1.0F;
    /**
     * Set once a finished packet is sent; it blocks later closed or interrupted packets and lets
     * m_7379_ close the mandatory introductions.
     */
    private boolean actionAcknowledged;
    /**
     * Shared guard for the closed and interrupted packets, so only one of the two is ever sent.
     */
    private boolean cancellationSent;
    private boolean renwaldChitterPlayed;

    public DialogueScreen(
            DialogueSceneDefinition scene, int npcEntityId, int completionToken) {
        super(Component.m_237115_(scene.speaker().nameKey()));
        this.scene = Objects.requireNonNull(scene, "scene");
        this.npcEntityId = npcEntityId;
        this.completionToken = completionToken;
        this.renwaldChitterPage = RenwaldDialogueChitterPolicy.selectPage(scene);

        back = texture("thargus", "back_button.png");
        forward = texture("thargus", "forward_button.png");
        done = texture("thargus", "done_button.png");
        doneGrayed = texture("thargus", "done_button_grayed.png");
    }

    @Override
    protected void m_7856_() {
        // The fit factor is the smaller of the two size ratios, capped at 1 so the UI is never
        // enlarged. For example, 500 by 760 gives min(0.5, 1.0) = 0.5, so scale = 0.43.
        scale = UI_SCALE * Math.min(1.0F,
                Math.min(f_96543_ / (float) DESIGN_WIDTH, f_96544_ / (float) DESIGN_HEIGHT));
        // Centers the scaled design; with the numbers above, left = round((500 - 430) / 2) = 35.
        left = Math.round((f_96543_ - DESIGN_WIDTH * scale) / 2.0F);
        top = Math.round((f_96544_ - DESIGN_HEIGHT * scale) / 2.0F);
        // The flag keeps repeated calls of this method from restarting the first page's voice.
        if (!initialVoicePlayed) {
            initialVoicePlayed = true;
            playPageVoice();
        }
        // Takes the baseline for the healthPool drop check in m_86600_, but only while no baseline
        // exists yet.
        if (f_96541_ != null && f_96541_.f_91074_ != null && lastHealthPool < 0.0F) {
            lastHealthPool = f_96541_.f_91074_.m_21223_()
                    + f_96541_.f_91074_.m_6103_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen with translucent black before the dialogue is drawn.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x78000000);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Translates, then scales, so every later coordinate is given in design units.
        pose.m_252880_(left, top, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        RenderSystem.enableBlend();

        DialogueSceneDefinition.Speaker speaker = currentSpeaker();
        // Portrait and text box both come from the current speaker's asset folder, so a page with
        // a different effective speaker swaps both.
        ResourceLocation portrait = texture(
                speaker.assetFolder(), speaker.assetFolder() + ".png");
        DialoguePortraitRenderer.render(graphics, portrait, speaker);
        ResourceLocation textBox = texture(speaker.assetFolder(), "text_box.png");
        graphics.m_280411_(textBox, BOX_X, BOX_Y, BOX_WIDTH, BOX_HEIGHT, 0.0F, 0.0F,
                BOX_TEXTURE_WIDTH, BOX_TEXTURE_HEIGHT,
                BOX_TEXTURE_WIDTH, BOX_TEXTURE_HEIGHT);

        // Only show navigation buttons when there's somewhere to go
        if (page > 0) {
            graphics.m_280163_(back, BACK_X, NAV_Y, 0.0F, 0.0F, NAV_SIZE, NAV_SIZE,
                    NAV_SIZE + 1, NAV_SIZE);
        }
        if (page < scene.pages().size() - 1) {
            graphics.m_280163_(forward, FORWARD_X, NAV_Y, 0.0F, 0.0F, NAV_SIZE, NAV_SIZE,
                    NAV_SIZE + 2, NAV_SIZE + 2);
        }

        // Done is drawn on every page but uses its active texture only on the last one, the only
        // page where clicking it counts.
        ResourceLocation doneTexture = page == scene.pages().size() - 1 ? done : doneGrayed;
        graphics.m_280163_(doneTexture, DONE_X, DONE_Y, 0.0F, 0.0F, DONE_WIDTH, DONE_HEIGHT,
                DONE_WIDTH, DONE_HEIGHT);

        renderDialogueText(graphics);

        RenderSystem.disableBlend();
        // Pops the pose pushed above, so the base class draws in real screen coordinates.
        pose.m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderDialogueText(GuiGraphics graphics) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The speaker name uses a fixed 2.2 scale, separate from the body text's TEXT_SCALE.
        pose.m_252880_(TEXT_X, SPEAKER_Y, 1.0F);
        pose.m_85841_(2.2F, 2.2F, 1.0F);
        graphics.m_280614_(f_96547_,
                Component.m_237115_(currentSpeaker().nameKey()), 0, 0, 0xFFD8A85A,
                false);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252880_(TEXT_X, TEXT_Y, 1.0F);
        pose.m_85841_(TEXT_SCALE, TEXT_SCALE, 1.0F);
        // Only the revealed prefix is wrapped, and the wrap width is TEXT_WIDTH converted to
        // scaled units: 750 / 2.44 ≈ 307.4, rounded to 307.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                Component.m_237113_(visiblePageText()),
                Math.round(TEXT_WIDTH / TEXT_SCALE));
        int y = 0;
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(f_96547_, line, 0, y, 0xFFF1F1F1, false);
            // Each line advances by the font's f_92710_ plus 2 units of spacing.
            y += f_96547_.f_92710_ + 2;
        }
        pose.m_85849_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        String text = pageText();
        revealedCharacters = Math.min(text.length(),
                revealedCharacters + CHARACTERS_PER_TICK);
        if (shouldCloseForNpc()) {
            // ACKNOWLEDGE_PRESENTATION scenes go through interruptForRetry, which sends an
            // interrupted packet instead of a closed one.
            if (isRetryablePresentation()) {
                interruptForRetry();
                return;
            }
            m_7379_();
            return;
        }
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            float healthPool = f_96541_.f_91074_.m_21223_()
                    + f_96541_.f_91074_.m_6103_();
            // A healthPool drop of more than 0.0001 since the last tick ends the scene, except
            // during the mandatory rogue introductions. For example, 20.0 followed by 19.5
            // triggers the close, but 20.0 followed by 20.0 does not.
            if (!isMandatoryRogueIntroduction() && lastHealthPool >= 0.0F
                    && healthPool + 0.0001F < lastHealthPool) {
                if (isRetryablePresentation()) {
                    interruptForRetry();
                } else {
                    m_7379_();
                }
                return;
            }
            // Reached only when nothing closed the screen, so the baseline also follows increases.
            lastHealthPool = healthPool;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Undoes the translate and scale to get design units; with left 35 and scale 0.43, mouse x
        // 200 maps to about 383.7, which falls inside the back button.
        double designX = (mouseX - left) / scale;
        double designY = (mouseY - top) / scale;
        // A click while text is still revealing completes the page instead of pressing any button.
        if (!pageFullyRevealed()) {
            revealedCharacters = pageText().length();
            return true;
        }
        if (page > 0 && within(designX, designY, BACK_X, NAV_Y, NAV_SIZE, NAV_SIZE)) {
            changePage(page - 1);
            return true;
        }
        if (page < scene.pages().size() - 1
                && within(designX, designY, FORWARD_X, NAV_Y, NAV_SIZE, NAV_SIZE)) {
            changePage(page + 1);
            return true;
        }
        if (page == scene.pages().size() - 1
                && within(designX, designY, DONE_X, DONE_Y, DONE_WIDTH, DONE_HEIGHT)) {
            // The finish packet is sent before closing so that actionAcknowledged is set; m_7379_
            // then neither blocks a mandatory scene nor sends a closed packet.
            notifySceneFinished();
            m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is swallowed during the mandatory introductions so it cannot dismiss them.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && isMandatoryRogueIntroduction()) {
            return true;
        }
        // Right, Enter and Space share one step. It completes the reveal, or goes to the next
        // page, or on a fully shown last page finishes and closes the scene.
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_SPACE) {
            if (!pageFullyRevealed()) {
                revealedCharacters = pageText().length();
            } else if (page < scene.pages().size() - 1) {
                changePage(page + 1);
            } else {
                notifySceneFinished();
                m_7379_();
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT && page > 0) {
            changePage(page - 1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Mandatory introductions stay open until a finished packet has been sent. Otherwise the
        // voice stops, a closed notice is sent if due, and the handler finishes this screen.
        if (isMandatoryRogueIntroduction() && !actionAcknowledged) {
            return;
        }
        stopActiveVoice();
        notifySceneCanceled();
        ClientDialogueHandler.finish(this);
    }

    @Override
    public void m_7861_() {
        stopActiveVoice();
        // A removal during a handler transition is not treated as a cancellation.
        if (!handlerTransition) {
            notifySceneCanceled();
        }
        ClientDialogueHandler.removed(this);
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void changePage(int newPage) {
        page = newPage;
        revealedCharacters = 0;
        playPageVoice();
    }

    /**
     * Lets package code mark the coming removal as a handoff, so m_7861_ skips the cancellation
     * notice.
     */
    void beginHandlerTransition() {
        handlerTransition = true;
    }

    boolean isHandlerTransition() {
        return handlerTransition;
    }

    private String pageText() {
        DialogueSceneDefinition.Page current = scene.pages().get(page);
        // When the page takes a player name argument and f_91074_ exists, the translation receives
        // its m_5446_ value; otherwise the plain key is resolved. The text is rebuilt on every
        // call, and reveal counts apply to the resolved string.
        return current.playerNameArgument() && f_96541_ != null
                && f_96541_.f_91074_ != null
                ? Component.m_237110_(current.translationKey(),
                        f_96541_.f_91074_.m_5446_()).getString()
                : Component.m_237115_(current.translationKey()).getString();
    }

    private String visiblePageText() {
        String text = pageText();
        // The min guards against a count larger than the current text.
        return text.substring(0, Math.min(revealedCharacters, text.length()));
    }

    private boolean pageFullyRevealed() {
        return revealedCharacters >= pageText().length();
    }

    private void playPageVoice() {
        stopActiveVoice();
        ResourceLocation eventId = scene.pages().get(page).voiceEvent();
        // A page without its own voice can use the chitter sound, but only on the chosen page and
        // only once per screen, so paging back to it stays silent.
        if (eventId == null && !renwaldChitterPlayed && page == renwaldChitterPage) {
            renwaldChitterPlayed = true;
            eventId = RenwaldDialogueChitterPolicy.CHITTER_EVENT;
        }
        if (eventId == null) {
            return;
        }
        // An event id maps to an ogg path in the same namespace:
        // marshals_charge:renwald.q1d3_rogue becomes sounds/renwald/q1d3_rogue.ogg.
        ResourceLocation soundFile = Objects.requireNonNull(
                ResourceLocation.m_214293_(eventId.m_135827_(),
                        "sounds/" + eventId.m_135815_().replace('.', '/') + ".ogg"));
        // A missing asset is logged and skipped instead of played.
        if (Minecraft.m_91087_().m_91098_()
                .m_213713_(soundFile).isEmpty()) {
            MarshalsCharge.LOGGER.warn(
                    "Dialogue voice asset {} is unavailable; continuing silently",
                    soundFile);
            return;
        }
        try {
            // If building or playing the sound fails, activeVoice is left null, so stopActiveVoice
            // has nothing to stop.
            activeVoice = SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(eventId), 1.0F, 1.25F);
            Minecraft.m_91087_().m_91106_().m_120367_(activeVoice);
        } catch (RuntimeException exception) {
            activeVoice = null;
            MarshalsCharge.LOGGER.warn(
                    "Dialogue voice event {} could not play; continuing silently",
                    eventId, exception);
        }
    }

    private DialogueSceneDefinition.Speaker currentSpeaker() {
        return scene.pages().get(page)
                .effectiveSpeaker(scene.speaker());
    }

    private void stopActiveVoice() {
        if (activeVoice == null) {
            return;
        }
        Minecraft.m_91087_().m_91106_().m_120399_(activeVoice);
        activeVoice = null;
    }

    private void notifySceneFinished() {
        // Scenes with no completion action or a zero token expect no reply, so nothing is sent and
        // actionAcknowledged stays false.
        if (scene.completionAction() == DialogueSceneDefinition.CompletionAction.NONE
                || completionToken == 0) {
            return;
        }
        actionAcknowledged = true;
        ModNetwork.sendToServer(new ServerboundDialogueFinished(
                scene.id(), npcEntityId, completionToken));
    }

    private void notifySceneCanceled() {
        // Skipped after a finish, after an earlier closed or interrupted packet, or when no reply
        // is expected.
        if (actionAcknowledged || cancellationSent
                || scene.completionAction() == DialogueSceneDefinition.CompletionAction.NONE
                || completionToken == 0) {
            return;
        }
        cancellationSent = true;
        ModNetwork.sendToServer(new ServerboundDialogueClosed(
                scene.id(), npcEntityId, completionToken));
    }

    private void interruptForRetry() {
        stopActiveVoice();
        // Unlike notifySceneCanceled, this method does not check the completion action; m_86600_
        // calls it only for ACKNOWLEDGE_PRESENTATION scenes.
        if (!actionAcknowledged && !cancellationSent && completionToken != 0) {
            cancellationSent = true;
            ModNetwork.sendToServer(new ServerboundDialogueInterrupted(
                    scene.id(), npcEntityId, completionToken));
        }
        ClientDialogueHandler.finish(this);
    }

    private boolean isRetryablePresentation() {
        return scene.completionAction()
                == DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION;
    }

    private boolean shouldCloseForNpc() {
        // A missing f_91074_, or one that fails the m_6084_ check, ends any scene, whether or not
        // it has an NPC.
        if (f_96541_ == null || f_96541_.f_91074_ == null
                || !f_96541_.f_91074_.m_6084_()) {
            return true;
        }
        // Scenes without an NPC skip the lookup and the distance check.
        if (npcEntityId == DialoguePresentationService.NO_NPC_ENTITY) {
            return false;
        }
        if (f_96541_.f_91073_ == null) {
            return true;
        }
        Entity npc = f_96541_.f_91073_.m_6815_(npcEntityId);
        // The NPC must still resolve by its id and stay within the squared bound.
        return npc == null || f_96541_.f_91074_.m_20280_(npc)
                > MAX_NPC_DISTANCE_SQUARED;
    }

    private boolean isMandatoryRogueIntroduction() {
        return scene.id().equals(RogueLodgeIntroductionService.DORDRICT_SCENE_ID)
                || scene.id().equals(RogueLodgeIntroductionService.RENWALD_SCENE_ID);
    }

    /**
     * Both edges are inclusive, in design units.
     */
    private static boolean within(double mouseX, double mouseY, int x, int y,
                                  int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y
                && mouseY <= y + height;
    }

    /**
     * All dialogue textures are under textures/gui/dialogue/<folder>/ in the marshals_charge
     * namespace.
     */
    private static ResourceLocation texture(String folder, String fileName) {
        return Objects.requireNonNull(ResourceLocation.m_214293_(
                "marshals_charge",
                "textures/gui/dialogue/" + folder + "/" + fileName));
    }
}
