/*
 * Drives one retryable quest scene through its whole lifecycle. It is queued during combat, shown
 * once combat ends, survives a forged interruption, is put back on an exact interruption, and is
 * finally acknowledged on retry. Shared static state in the retry and session services is cleared
 * first, so earlier runs cannot affect the pending checks. The `beginOnly` callback stands in for
 * the network open, so the test only issues a session token and no packet is sent.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.network.packet.ServerboundDialogueFinished;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueInterrupted;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.authlib.GameProfile;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class DialoguePresentationRetryGameTests {
    /**
     * `enqueue` accepts this scene only if the catalog defines it with the
     * `ACKNOWLEDGE_PRESENTATION` completion action; otherwise the first check fails.
     */
    private static final ResourceLocation IRON_SWORD_COMPLETE = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "renwald/commission/iron_sword/complete"));

    private DialoguePresentationRetryGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void questDialogueWaitsOutCombatAndRetriesOnlyTheAuthenticatedScene(GameTestHelper helper) {
        final FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("c8df01b4-e8cd-4a6f-a989-1424a6ca7d75"), "DialogueRetry"));
        // Both resets are needed because the queue map and the session state are static and
        // outlive a single test.
        DialoguePresentationRetryService.clearAllForTests();
        DialogueSessionService.clear(player);
        // A combat action at the current game time is what makes `safeToPresent` refuse, so
        // `enqueue`'s immediate presentation attempt is skipped.
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combat -> combat.markCombatAction(helper.m_177100_().m_46467_()));

        // `enqueue` returns true for a queued scene even when nothing is shown yet.
        helper.m_246336_(DialoguePresentationRetryService.enqueue(player, IRON_SWORD_COMPLETE),
                "Retryable quest dialogue should enter the bounded server queue");
        helper.m_246336_(DialoguePresentationRetryService.hasPending(player, IRON_SWORD_COMPLETE),
                "Combat must keep the dialogue queued");
        helper.m_246336_(!DialogueSessionService.hasPending(player), "Combat must not create a presentation token");

        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combat -> combat.leaveCombat());
        // Using `beginOnly` instead of `DialoguePresentationService::open` still creates the
        // session token that `tryPresent` checks, without touching the network.
        DialoguePresentationRetryService.tryPresentForTests(player,
                DialoguePresentationRetryGameTests::beginOnly);
        helper.m_246336_(!DialoguePresentationRetryService.hasPending(player, IRON_SWORD_COMPLETE),
                "Safe presentation should leave the server queue");
        // A positive token is also what `beginOnly` requires before the head of the queue is
        // removed.
        final int firstToken = DialogueSessionService.pendingTokenForTests(player);
        helper.m_246336_(firstToken > 0, "Safe presentation needs a one-use acknowledgement token");

        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combat -> combat.markCombatAction(helper.m_177100_().m_46467_()));
        // The token `firstToken + 1` can never equal the real one, and -1 matches the
        // `NO_NPC_ENTITY` id used in the queue. `cancel` therefore rejects the message and the
        // queue is left unchanged.
        helper.m_246336_(!DialoguePresentationRetryService.interrupted(player,
                        new ServerboundDialogueInterrupted(IRON_SWORD_COMPLETE, -1, firstToken + 1)),
                "A forged or stale interruption token must fail closed");
        helper.m_246336_(DialogueSessionService.hasPending(player),
                "A forged interruption must not consume the real presentation token");
        // With the exact token, `cancel` succeeds and the scene is put back at the head with npc
        // id -1.
        helper.m_246336_(DialoguePresentationRetryService.interrupted(player,
                        new ServerboundDialogueInterrupted(IRON_SWORD_COMPLETE, -1, firstToken)),
                "The exact combat interruption should be authenticated");
        helper.m_246336_(DialoguePresentationRetryService.hasPending(player, IRON_SWORD_COMPLETE),
                "An interrupted scene must return to the front of the queue");
        helper.m_246336_(!DialogueSessionService.hasPending(player),
                "Interrupted authorization must be consumed before retry");

        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combat -> combat.leaveCombat());
        // The session token was consumed by the interruption, so `tryPresent` is no longer blocked
        // by `DialogueSessionService.hasPending`.
        DialoguePresentationRetryService.tryPresentForTests(player,
                DialoguePresentationRetryGameTests::beginOnly);
        final int retryToken = DialogueSessionService.pendingTokenForTests(player);
        helper.m_246336_(retryToken > 0 && retryToken != firstToken,
                "Retry must issue a fresh one-use token");
        // Completion must consume the retry token, which the next check confirms.
        helper.m_246336_(DialogueCompletionService.complete(player,
                                new ServerboundDialogueFinished(IRON_SWORD_COMPLETE, -1, retryToken))
                        == DialogueCompletionService.CompletionStatus.APPLIED,
                "Done should acknowledge presentation without mutating quest rewards");
        helper.m_246336_(!DialogueSessionService.hasPending(player),
                "Acknowledged retry token must not remain reusable");
        helper.m_177412_();
    }

    /**
     * Throws if the scene is missing from the catalog. It returns true only for a positive token,
     * which matches the rule `tryPresent` uses to dequeue.
     */
    private static boolean beginOnly(ServerPlayer player, ResourceLocation sceneId, int npcEntityId) {
        final DialogueSceneDefinition scene = DialogueSceneCatalog.find(sceneId).orElseThrow();
        return DialogueSessionService.begin(player, scene, npcEntityId) > 0;
    }
}
