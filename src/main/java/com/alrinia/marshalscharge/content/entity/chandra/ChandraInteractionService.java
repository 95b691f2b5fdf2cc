/*
 * Opens Chandra's commission dialogue for a player. A player of the wrong class gets a rejection
 * through NpcClassDialogueService. Other players get the intro scene until it is marked seen, and
 * the repeat scene after that. The scene goes through DialoguePresentationService when that
 * succeeds; otherwise its pages are sent as chat lines and the intro-seen tag is added.
 */
package com.alrinia.marshalscharge.content.entity.chandra;

import com.alrinia.marshalscharge.dialogue.DialoguePresentationService;
import com.alrinia.marshalscharge.dialogue.DialogueSceneCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;
import com.alrinia.marshalscharge.dialogue.NpcClassDialogueService;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ChandraInteractionService {
    public static final String INTRO_SEEN_TAG = "marshals_charge.chandra_intro_seen";
    private static final String LEGACY_INTRO_SEEN_TAG = "chandra_intro_seen";
    private static final ResourceLocation INTRO_SCENE = id("chandra/intro");
    private static final ResourceLocation REPEAT_SCENE = id("chandra/repeat");
    private static final ResourceLocation SORCERER_CLASS_ID = id("sorcerer");

    private ChandraInteractionService() {
    }

    public static boolean openCommission(ServerPlayer player, ChandraEntity chandra) {
        // A rejection still counts as handled, so true is returned.
        if (NpcClassDialogueService.rejectWrongClass(
                player,
                SORCERER_CLASS_ID,
                DialogueSceneDefinition.Speaker.CHANDRA,
                chandra.m_19879_())) {
            return true;
        }

        // Either the namespaced tag or the older unprefixed tag marks the intro as seen.
        boolean seenIntro = player.m_19880_().contains(INTRO_SEEN_TAG)
                || player.m_19880_().contains(LEGACY_INTRO_SEEN_TAG);
        ResourceLocation sceneId = seenIntro ? REPEAT_SCENE : INTRO_SCENE;
        // When presentation succeeds, the method returns before the seen tag below is added.
        if (DialoguePresentationService.open(player, sceneId, chandra.m_19879_())) {
            return true;
        }

        // If the catalog has no scene with this id, no lines are sent, but the tag is still set
        // and true is returned.
        DialogueSceneCatalog.find(sceneId).ifPresent(scene -> scene.pages().forEach(page -> {
            // Pages flagged playerNameArgument receive the player's display name as their
            // translation argument.
            Component line = page.playerNameArgument()
                    ? Component.m_237110_(page.translationKey(), player.m_5446_())
                    : Component.m_237115_(page.translationKey());
            player.m_213846_(Component.m_237115_(scene.speaker().nameKey())
                    .m_6881_()
                    .m_130946_(": ")
                    .m_7220_(line));
        }));
        if (!seenIntro) {
            player.m_20049_(INTRO_SEEN_TAG);
        }
        return true;
    }

    private static ResourceLocation id(String path) {
        // Throws NullPointerException right away if no location can be built from the path.
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
