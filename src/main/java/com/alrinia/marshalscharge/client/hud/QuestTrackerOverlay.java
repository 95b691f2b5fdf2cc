/*
 * Draws a client-side HUD panel for the active quest, with a heading, the quest title and one
 * progress line per objective. Each post-GUI render event resolves a snapshot, logs when its
 * content changes and then lays the panel out. Text is wrapped and stacked at unscaled y positions
 * first, and the panel's scaled size is derived from that. That size goes to HudLayoutMath for
 * anchoring, and every line is drawn under a single translate-and-scale pose.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveNames;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renders the compact, client-only HUD tracker for the active quest.
 *
 * <p>The snapshot comes from {@link ClientQuestTrackerState} once it has been initialized, otherwise
 * from a snapshot derived from the data copy held by {@link ClientRpgSyncManager}.</p>
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestTrackerOverlay {

    /**
     * Base text size, later multiplied by the responsive scale and the group's configured scale.
     */
    private static final float TEXT_SCALE = 0.75F;
    private static final int TOP_OFFSET = 84;
    private static final int MAX_REFERENCE_WIDTH = 240;
    private static final int HEADING_COLOR = 0xFFFFC55A;
    private static final int TITLE_COLOR = 0xFFF4E7D1;
    private static final int OBJECTIVE_COLOR = 0xFFE7EDB6;
    private static final int COMPLETE_COLOR = 0xFF7CFF78;
    /**
     * Static state shared across frames: the title key plus the objectives' string form from the
     * last logged render.
     */
    private static String lastRenderedSignature = "";

    private QuestTrackerOverlay() {
    }

    /**
     * Renders the tracker when a player exists, the HUD is not hidden, the snapshot is active and the
     * tracker group is visible.
     *
     * @param event Forge's post-GUI render event, whose graphics context is used for drawing
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        QuestTrackerSnapshot snapshot = resolveSnapshot();
        // The snapshot is resolved before these checks, so it is built on every frame, including
        // frames that end up drawing nothing.
        if (minecraft.f_91074_ == null
                || minecraft.f_91066_.f_92062_
                || !snapshot.active()
                || !ClientHudConfig.group(HudGroup.QUEST_TRACKER).visible()) {
            return;
        }
        // Logging only when this signature changes keeps the info log to one entry per change in
        // quest or progress, not one per frame.
        String signature = snapshot.titleKey() + snapshot.objectives().toString();
        if (!signature.equals(lastRenderedSignature)) {
            lastRenderedSignature = signature;
            MarshalsCharge.LOGGER.info("Rendering quest tracker {} with {} objective(s)", snapshot.titleKey(), snapshot.objectives().size());
        }
        render(event.getGuiGraphics(), snapshot);
    }

    /**
     * Obtains the tracker snapshot to display.
     *
     * <p>The synchronized {@link ClientQuestTrackerState} is used once it has been initialized; otherwise
     * a snapshot is built from the synchronized RPG data copy and the registered quest definitions.</p>
     *
     * @return the tracker snapshot, or {@link QuestTrackerSnapshot#empty()} when no data is available
     */
    private static QuestTrackerSnapshot resolveSnapshot() {
        QuestTrackerSnapshot synchronizedSnapshot = ClientQuestTrackerState.snapshot();
        if (ClientQuestTrackerState.initialized()) {
            return synchronizedSnapshot;
        }

        // Without initialized tracker state, a new snapshot is derived from the synced data and
        // quest definitions on each call.
        return ClientRpgSyncManager.dataCopy()
                .map(data -> QuestTrackerSnapshot.from(data, RpgDefinitionRegistry.instance().quests()))
                .orElseGet(QuestTrackerSnapshot::empty);
    }

    /**
     * Builds all lines in unscaled font units, measures them, asks HudLayoutMath where to place
     * the scaled panel and draws every line in one pushed pose.
     */
    private static void render(GuiGraphics graphics, QuestTrackerSnapshot snapshot) {
        Font font = Minecraft.m_91087_().f_91062_;
        Component heading = Component.m_237115_("hud.marshals_charge.quest_tracker.heading");
        Component title = Component.m_237115_(snapshot.titleKey());
        List<RenderedObjective> objectives = new ArrayList<>();
        // An objective counts as complete once current reaches or passes required, so 5 of 3 is
        // also drawn in the complete colour.
        snapshot.objectives().forEach(objective -> objectives.add(new RenderedObjective(
                Component.m_237110_("hud.marshals_charge.quest_tracker.objective",
                        targetName(objective), objective.current(), objective.required()),
                objective.current() >= objective.required())));

        float responsiveScale = HudResponsiveScale.current(graphics.m_280206_());
        ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(HudGroup.QUEST_TRACKER);
        // With both scales at 1.0 the text is drawn at 0.75.
        float textScale = TEXT_SCALE * responsiveScale * (float) options.scale();
        // The panel is capped at 36% of that graphics dimension and at the responsive offset of
        // 240, but never below 40. If that dimension is 400, the cap is round(144) = 144 whenever
        // the offset is larger.
        int maximumRenderedWidth = Math.max(40, Math.min(
                Math.round(graphics.m_280182_() * 0.36F),
                HudResponsiveScale.offset(MAX_REFERENCE_WIDTH, responsiveScale)));
        // Text is wrapped before scaling, so the rendered cap is divided by the scale. For
        // example, 144 / 0.75 gives 192 font units, with 24 as the floor.
        int maximumTextWidth = Math.max(24, (int) Math.floor(maximumRenderedWidth / textScale));

        List<RenderedLine> lines = new ArrayList<>();
        int y = 0;
        // The heading advances 12 units per wrapped line and the title 11. The +3 and +2 add gaps
        // after the title and after each objective.
        y = appendWrapped(lines, font, heading, maximumTextWidth, y, 12, HEADING_COLOR, true);
        y = appendWrapped(lines, font, title, maximumTextWidth, y, 11, TITLE_COLOR, false) + 3;
        for (RenderedObjective objective : objectives) {
            y = appendWrapped(lines, font, objective.text(), maximumTextWidth, y, 11,
                    objective.complete() ? COMPLETE_COLOR : OBJECTIVE_COLOR, true) + 2;
        }
        // The widest wrapped line sets the panel width, and an empty list gives 0.
        int maximumWidth = lines.stream().mapToInt(line -> font.m_92724_(line.text())).max().orElse(0);
        int scaledWidth = (int) Math.ceil(maximumWidth * textScale);
        // Removing 2 takes back the gap added after the last objective, and the font height is
        // added so the final line's glyphs fit. With no objectives, 1 of the title's 3-unit gap
        // remains.
        int scaledHeight = (int) Math.ceil((Math.max(0, y - 2) + font.f_92710_) * textScale);
        HudLayoutMath.Layout layout = HudLayoutMath.layout(graphics.m_280182_(), graphics.m_280206_(),
                scaledWidth, scaledHeight, options.anchor(), options.offsetX(), options.offsetY(),
                responsiveScale);
        PoseStack pose = graphics.m_280168_();
        // Translating before scaling keeps the layout position in screen units while the line
        // coordinates stay in unscaled text units. The push must be matched by the pop below.
        pose.m_85836_();
        pose.m_252880_(layout.x(), layout.y(), 0.0F);
        pose.m_85841_(textScale, textScale, 1.0F);
        for (RenderedLine line : lines) {
            graphics.m_280649_(font, line.text(), 0, line.y(), line.color(), line.shadow());
        }
        pose.m_85849_();
    }

    /**
     * Adds one entry per wrapped line, each lineAdvance below the previous one. It returns the y
     * for the next block, which is the input y unchanged if wrapping yields no lines.
     */
    private static int appendWrapped(List<RenderedLine> destination, Font font, Component text,
                                     int maximumWidth, int y, int lineAdvance, int color, boolean shadow) {
        List<FormattedCharSequence> wrapped = font.m_92923_(text, maximumWidth);
        for (FormattedCharSequence line : wrapped) {
            destination.add(new RenderedLine(line, y, color, shadow));
            y += lineAdvance;
        }
        return y;
    }

    /**
     * Chooses the displayed target name. Single-variant item objectives use RpgQuestObjectiveNames
     * without any registry lookup. Item and entity objectives use their registry entry when one
     * exists, and every other case shows the raw target id as literal text.
     */
    private static Component targetName(QuestTrackerSnapshot.Objective objective) {
        if (objective.type() == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT) {
            return RpgQuestObjectiveNames.name(objective.type(), objective.targetId());
        }
        if (objective.type() == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM) {
            Item item = ForgeRegistries.ITEMS.getValue(objective.targetId());
            if (item != null) {
                return item.m_41466_();
            }
        } else if (objective.type() == RpgQuestDefinition.ObjectiveType.KILL_ENTITY) {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(objective.targetId());
            if (entityType != null) {
                return entityType.m_20676_();
            }
        }
        return Component.m_237113_(objective.targetId().toString());
    }

    /**
     * @return the fixed vertical offset of the tracker
     */
    static int topOffset() {
        return TOP_OFFSET;
    }

    private record RenderedObjective(Component text, boolean complete) {
    }

    /**
     * The y value is in unscaled text units and is relative to the panel's top-left corner.
     */
    private record RenderedLine(FormattedCharSequence text, int y, int color, boolean shadow) {
    }

}
