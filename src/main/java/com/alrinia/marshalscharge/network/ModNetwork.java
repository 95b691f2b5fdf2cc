/*
 * Sets up one Forge SimpleChannel for the mod and routes every network message between the client
 * state holders and the server services that act on it. register() binds each message class to an
 * id, its encode and decode methods and a handler that runs on the main thread. Clientbound
 * handlers pass the decoded message to a client-side state or screen class. Serverbound handlers
 * look up the sending player, pass it through a null check and, for most messages, a
 * class-selection lock check and a rate limiter, and then call a game service. The three send
 * helpers at the bottom use the same channel, so register() must run on both sides, in the same
 * order, before any of them is used. The only mutable state is the registered flag that guards
 * against a second registration.
 */
package com.alrinia.marshalscharge.network;

import com.alrinia.marshalscharge.client.classbook.ClientClassBookHandler;
import com.alrinia.marshalscharge.client.classselection.ClientClassSelectionHandler;
import com.alrinia.marshalscharge.client.dialogue.ClientDialogueChoiceHandler;
import com.alrinia.marshalscharge.client.dialogue.ClientDialogueHandler;
import com.alrinia.marshalscharge.client.hud.ClientActiveRpgAbilityState;
import com.alrinia.marshalscharge.client.hud.ClientPartyHudState;
import com.alrinia.marshalscharge.client.hud.ClientQuestTrackerState;
import com.alrinia.marshalscharge.client.hud.ClientRogueEvasionRatingState;
import com.alrinia.marshalscharge.client.mob.ClientMobLevelState;
import com.alrinia.marshalscharge.client.sound.ClientVoiceHandler;
import com.alrinia.marshalscharge.client.stat.ClientStatAllocationFeedback;
import com.alrinia.marshalscharge.client.stat.ClientStatCatalogState;
import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.client.vfx.ClientAbilityVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientChallengeVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientDesperateFuryVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientPurifyingBloomVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientRogueEvasionState;
import com.alrinia.marshalscharge.client.vfx.ClientTripVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientVerdantPulseVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientWellspringVisualState;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceService;
import com.alrinia.marshalscharge.dialogue.DialogueCompletionService;
import com.alrinia.marshalscharge.dialogue.DialoguePresentationRetryService;
import com.alrinia.marshalscharge.dialogue.DialogueSessionService;
import com.alrinia.marshalscharge.network.packet.ClientboundAbilityVisualState;
import com.alrinia.marshalscharge.network.packet.ClientboundActiveRpgAbilities;
import com.alrinia.marshalscharge.network.packet.ClientboundChallengeVisualCue;
import com.alrinia.marshalscharge.network.packet.ClientboundClassSelectionResult;
import com.alrinia.marshalscharge.network.packet.ClientboundDesperateFuryVisualCue;
import com.alrinia.marshalscharge.network.packet.ClientboundMobLevel;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassBook;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassSelection;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogue;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogueChoices;
import com.alrinia.marshalscharge.network.packet.ClientboundPartyHud;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayVoice;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgDelta;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgSnapshot;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerStatuses;
import com.alrinia.marshalscharge.network.packet.ClientboundPurifyingBloomVisualCue;
import com.alrinia.marshalscharge.network.packet.ClientboundQuestTracker;
import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionCue;
import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionRating;
import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;
import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;
import com.alrinia.marshalscharge.network.packet.ClientboundTripVisualCue;
import com.alrinia.marshalscharge.network.packet.ClientboundVerdantPulseVisualCue;
import com.alrinia.marshalscharge.network.packet.ClientboundWellspringVisualCue;
import com.alrinia.marshalscharge.network.packet.ServerboundActivateAbilitySlot;
import com.alrinia.marshalscharge.network.packet.ServerboundApplyStatAllocation;
import com.alrinia.marshalscharge.network.packet.ServerboundCancelRogueStealth;
import com.alrinia.marshalscharge.network.packet.ServerboundChooseDialogueOption;
import com.alrinia.marshalscharge.network.packet.ServerboundConfirmClassSelection;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueClosed;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueFinished;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueInterrupted;
import com.alrinia.marshalscharge.network.packet.ServerboundOpenClassBook;
import com.alrinia.marshalscharge.network.packet.ServerboundRequestPlayerRpgResync;
import com.alrinia.marshalscharge.network.packet.ServerboundRogueOffensiveIntent;
import com.alrinia.marshalscharge.network.security.ServerRequestRateLimiter;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityFeedbackService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.classselection.MandatoryClassSelectionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;
import com.alrinia.marshalscharge.rpg.quest.ClassBookService;
import com.alrinia.marshalscharge.rpg.rogue.RogueLodgeIntroductionService;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.rogue.RogueVanishService;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members, so every caller in the process shares one channel and one
 * registration state.
 */
public final class ModNetwork {
    /**
     * Announced to the other side during the channel handshake, and both accept predicates below
     * require an exact string match, so a client and a server with different values here are not
     * accepted on this channel. Nothing else in this class compares message ids or wire formats
     * across the two sides; this string is the one value that is checked.
     */
    public static final String PROTOCOL_VERSION = "35";

    /**
     * The channel name is built from the namespace "marshals_charge" and the path "main" through
     * m_214293_. requireNonNull makes a null result fail while the class is being initialised,
     * rather than later inside the channel builder.
     */
    private static final ResourceLocation CHANNEL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "main"));
    /**
     * Built in a static initialiser, so the channel is named and its version predicates are
     * installed as soon as ModNetwork is first loaded, before register() adds any message.
     * networkProtocolVersion supplies the value this side announces, and the client and server
     * predicates decide which remote value is accepted.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(CHANNEL_ID)
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .simpleChannel();

    /**
     * Read and written only inside the synchronized register(), so the monitor on ModNetwork.class
     * is what makes it visible across threads.
     */
    private static boolean registered;

    private ModNetwork() {
    }

    /**
     * Adds all 35 messages to CHANNEL. Any later call returns at once, so ids are never handed out
     * twice. Because the method is synchronized, two concurrent first calls run one after the
     * other, and the second one sees registered as true.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }

        // Ids follow registration order: the first message gets 0 and each later one gets the next
        // integer, ending at 34 for ServerboundCancelRogueStealth. The receiving side decodes by
        // id, so moving, inserting or removing a block shifts every later id, and both sides must
        // run this exact sequence.
        int packetId = 0;
        // The full RPG state snapshot, and the delta registered next, go straight to
        // ClientRpgSyncManager. Unlike the other clientbound handlers, they are not wrapped in
        // DistExecutor.
        CHANNEL.messageBuilder(ClientboundPlayerRpgSnapshot.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPlayerRpgSnapshot::encode)
                .decoder(ClientboundPlayerRpgSnapshot::decode)
                .consumerMainThread((message, context) -> ClientRpgSyncManager.acceptSnapshot(message))
                .add();
        CHANNEL.messageBuilder(ClientboundPlayerRpgDelta.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPlayerRpgDelta::encode)
                .decoder(ClientboundPlayerRpgDelta::decode)
                .consumerMainThread((message, context) -> ClientRpgSyncManager.acceptDelta(message))
                .add();
        // Lets the client ask the server to resend its RPG state. This handler has no lock check
        // and no rate limiter; a non-null sender is its only gate.
        CHANNEL.messageBuilder(ServerboundRequestPlayerRpgResync.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundRequestPlayerRpgResync::encode)
                .decoder(ServerboundRequestPlayerRpgResync::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    // getSender() is the server player that sent the packet, and it is null when
                    // the message did not arrive from a player connection. Every serverbound
                    // handler here checks it first.
                    var player = contextSupplier.get().getSender();
                    if (player != null) {
                        PlayerRpgSyncService.handleResyncRequest(player, message);
                    }
                })
                .add();
        // Most clientbound handlers from here on share one shape. unsafeRunWhenOn runs the inner
        // lambda only on the physical client, and the supplier-of-a-Runnable form keeps the
        // client-only class from being loaded when this code runs on a dedicated server.
        CHANNEL.messageBuilder(ClientboundQuestTracker.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundQuestTracker::encode)
                .decoder(ClientboundQuestTracker::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientQuestTrackerState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundPartyHud.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPartyHud::encode)
                .decoder(ClientboundPartyHud::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientPartyHudState.accept(message)))
                .add();
        // The stat catalog is kept on the client by ClientStatCatalogState, apart from the
        // allocation request and result that follow.
        CHANNEL.messageBuilder(ClientboundStatCatalog.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundStatCatalog::encode)
                .decoder(ClientboundStatCatalog::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientStatCatalogState.accept(message)))
                .add();
        // Lets the client request a batch of stat point allocations. The server answers with
        // ClientboundStatAllocationResult, which is registered next.
        CHANNEL.messageBuilder(ServerboundApplyStatAllocation.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundApplyStatAllocation::encode)
                .decoder(ServerboundApplyStatAllocation::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // The gate order matters because || stops at the first true operand. A null
                    // sender stops first, then a player for whom
                    // MandatoryClassSelectionService.isLocked is true. ServerRequestRateLimiter is
                    // only consulted for a sender that passed both of those.
                    if (player == null
                            || MandatoryClassSelectionService.isLocked(player)
                            || !ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.STAT_ALLOCATION)) {
                        return;
                    }
                    // allocateBatch receives the whole allocations list in one call. The status
                    // and problemStatId from its result are passed into the reply constructor.
                    var result = PlayerRpgStatAllocationService.allocateBatch(player, message.allocations());
                    // A reply goes out only after a request passes all three gates, so a null,
                    // locked or rate-limited request gets no answer. The boolean returned by
                    // sendToPlayer is ignored here.
                    sendToPlayer(player, new ClientboundStatAllocationResult(result.status(), result.problemStatId()));
                })
                .add();
        // The outcome of a stat allocation, shown on the client by ClientStatAllocationFeedback.
        CHANNEL.messageBuilder(ClientboundStatAllocationResult.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundStatAllocationResult::encode)
                .decoder(ClientboundStatAllocationResult::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientStatAllocationFeedback.accept(message)))
                .add();
        // Lets the client ask to activate an ability slot. message.slot() is handed to
        // RpgAbilityService as received, and this handler makes no range check on it.
        CHANNEL.messageBuilder(ServerboundActivateAbilitySlot.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundActivateAbilitySlot::encode)
                .decoder(ServerboundActivateAbilitySlot::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    if (player == null
                            || MandatoryClassSelectionService.isLocked(player)
                            || !ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.ABILITY_ACTIVATION)) {
                        return;
                    }
                    RpgAbilityService.ActivationResult result = RpgAbilityService.activateSlot(player, message.slot());
                    // Every ActivationResult is passed to the feedback service, whether or not the
                    // activation succeeded.
                    RpgAbilityFeedbackService.send(player, result);
                })
                .add();
        // The dialogue screen, the choice screen and the voice clip are three separate messages,
        // and each one is opened or played by its own client handler.
        CHANNEL.messageBuilder(ClientboundOpenDialogue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenDialogue::encode)
                .decoder(ClientboundOpenDialogue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientDialogueHandler.open(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundOpenDialogueChoices.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenDialogueChoices::encode)
                .decoder(ClientboundOpenDialogueChoices::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientDialogueChoiceHandler.open(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundPlayVoice.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPlayVoice::encode)
                .decoder(ClientboundPlayVoice::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientVoiceHandler.play(message)))
                .add();
        CHANNEL.messageBuilder(ServerboundChooseDialogueOption.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundChooseDialogueOption::encode)
                .decoder(ServerboundChooseDialogueOption::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // Uses the same three gates as the stat handler, written with && and
                    // negations: choose runs only when the sender exists, is not locked and the
                    // DIALOGUE_CHOICE limit allows the request.
                    if (player != null
                            && !MandatoryClassSelectionService.isLocked(player)
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.DIALOGUE_CHOICE)) {
                        DialogueChoiceService.choose(player, message);
                    }
                })
                .add();
        // Completion reports use the DIALOGUE_COMPLETION request kind.
        // ServerboundDialogueInterrupted below is checked under the same kind.
        CHANNEL.messageBuilder(ServerboundDialogueFinished.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundDialogueFinished::encode)
                .decoder(ServerboundDialogueFinished::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    if (player != null
                            && !MandatoryClassSelectionService.isLocked(player)
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.DIALOGUE_COMPLETION)) {
                        DialogueCompletionService.complete(player, message);
                    }
                })
                .add();
        CHANNEL.messageBuilder(ServerboundDialogueClosed.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundDialogueClosed::encode)
                .decoder(ServerboundDialogueClosed::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // Closing a dialogue goes through no lock check and no rate limit. Instead,
                    // the two scene ids from RogueLodgeIntroductionService are excluded, so a
                    // close for either of those scenes never reaches
                    // DialogueSessionService.cancel.
                    if (player != null
                            && !RogueLodgeIntroductionService.DORDRICT_SCENE_ID.equals(message.sceneId())
                            && !RogueLodgeIntroductionService.RENWALD_SCENE_ID.equals(message.sceneId())) {
                        // The scene id, NPC entity id and completion token are passed exactly as
                        // the client sent them. Matching them against the server's session is left
                        // to DialogueSessionService.
                        DialogueSessionService.cancel(player, message.sceneId(), message.npcEntityId(), message.completionToken());
                    }
                })
                .add();
        CHANNEL.messageBuilder(ServerboundDialogueInterrupted.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundDialogueInterrupted::encode)
                .decoder(ServerboundDialogueInterrupted::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    if (player != null
                            && !MandatoryClassSelectionService.isLocked(player)
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.DIALOGUE_COMPLETION)) {
                        // An interrupted presentation goes to DialoguePresentationRetryService
                        // rather than to the session service that handles closes.
                        DialoguePresentationRetryService.interrupted(player, message);
                    }
                })
                .add();
        CHANNEL.messageBuilder(ServerboundOpenClassBook.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundOpenClassBook::encode)
                .decoder(ServerboundOpenClassBook::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    if (player != null
                            && !MandatoryClassSelectionService.isLocked(player)
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.CLASS_BOOK_OPEN)) {
                        // Only the player is passed on; this handler reads nothing from the
                        // message.
                        ClassBookService.open(player);
                    }
                })
                .add();
        // The server-to-client message that shows the class book; its client handler is
        // ClientClassBookHandler.
        CHANNEL.messageBuilder(ClientboundOpenClassBook.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenClassBook::encode)
                .decoder(ClientboundOpenClassBook::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientClassBookHandler.open(message)))
                .add();
        // Opens the class selection screen on the client. The matching confirm and result messages
        // follow.
        CHANNEL.messageBuilder(ClientboundOpenClassSelection.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenClassSelection::encode)
                .decoder(ClientboundOpenClassSelection::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientClassSelectionHandler.open(message)))
                .add();
        CHANNEL.messageBuilder(ServerboundConfirmClassSelection.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundConfirmClassSelection::encode)
                .decoder(ServerboundConfirmClassSelection::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // This gate leaves out the isLocked check, so a player for whom isLocked is
                    // true can still reach RpgClassSelectionUiService.confirm. Only a null sender
                    // or the CLASS_SELECTION rate limit stops the request.
                    if (player != null
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.CLASS_SELECTION)) {
                        RpgClassSelectionUiService.confirm(player, message);
                    }
                })
                .add();
        // The result of a confirm goes back to the same ClientClassSelectionHandler that opened
        // the screen, through acceptResult instead of open.
        CHANNEL.messageBuilder(ClientboundClassSelectionResult.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundClassSelectionResult::encode)
                .decoder(ClientboundClassSelectionResult::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientClassSelectionHandler.acceptResult(message)))
                .add();
        // Mob level data, held on the client by ClientMobLevelState.
        CHANNEL.messageBuilder(ClientboundMobLevel.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundMobLevel::encode)
                .decoder(ClientboundMobLevel::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientMobLevelState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundActiveRpgAbilities.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundActiveRpgAbilities::encode)
                .decoder(ClientboundActiveRpgAbilities::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientActiveRpgAbilityState.accept(message)))
                .add();
        // Per-ability visual state, kept apart from the active ability list registered just above.
        CHANNEL.messageBuilder(ClientboundAbilityVisualState.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundAbilityVisualState::encode)
                .decoder(ClientboundAbilityVisualState::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientAbilityVisualState.accept(message)))
                .add();
        // The visual cue messages from here through ClientboundRogueEvasionCue differ only in
        // their message type and in the client state class that receives them.
        CHANNEL.messageBuilder(ClientboundTripVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundTripVisualCue::encode)
                .decoder(ClientboundTripVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientTripVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundChallengeVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundChallengeVisualCue::encode)
                .decoder(ClientboundChallengeVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientChallengeVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundDesperateFuryVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundDesperateFuryVisualCue::encode)
                .decoder(ClientboundDesperateFuryVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientDesperateFuryVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundVerdantPulseVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundVerdantPulseVisualCue::encode)
                .decoder(ClientboundVerdantPulseVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientVerdantPulseVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundPurifyingBloomVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPurifyingBloomVisualCue::encode)
                .decoder(ClientboundPurifyingBloomVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientPurifyingBloomVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundWellspringVisualCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundWellspringVisualCue::encode)
                .decoder(ClientboundWellspringVisualCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientWellspringVisualState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundRogueEvasionCue.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRogueEvasionCue::encode)
                .decoder(ClientboundRogueEvasionCue::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientRogueEvasionState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ClientboundPlayerStatuses.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPlayerStatuses::encode)
                .decoder(ClientboundPlayerStatuses::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientPlayerStatusState.accept(message)))
                .add();
        // The evasion rating has its own state class under the hud package, separate from the
        // evasion cue handled in vfx.
        CHANNEL.messageBuilder(ClientboundRogueEvasionRating.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRogueEvasionRating::encode)
                .decoder(ClientboundRogueEvasionRating::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> ClientRogueEvasionRatingState.accept(message)))
                .add();
        CHANNEL.messageBuilder(ServerboundRogueOffensiveIntent.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundRogueOffensiveIntent::encode)
                .decoder(ServerboundRogueOffensiveIntent::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // Offensive intent breaks Rogue vanish with no lock check. The sender check
                    // and the ROGUE_OFFENSIVE_INTENT rate limit are the only gates.
                    if (player != null
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.ROGUE_OFFENSIVE_INTENT)) {
                        RogueVanishService.breakVanish(player);
                    }
                })
                .add();
        // Uses packetId without incrementing it, so this message gets id 34 and the counter stays
        // at 34. A message added after this one would get the same id unless an increment is added
        // here.
        CHANNEL.messageBuilder(ServerboundCancelRogueStealth.class, packetId, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundCancelRogueStealth::encode)
                .decoder(ServerboundCancelRogueStealth::decode)
                .consumerMainThread((message, contextSupplier) -> {
                    var player = contextSupplier.get().getSender();
                    // Unlike the offensive-intent handler, cancelling stealth is refused while
                    // isLocked is true.
                    if (player != null
                            && !MandatoryClassSelectionService.isLocked(player)
                            && ServerRequestRateLimiter.allow(player, ServerRequestRateLimiter.RequestKind.ROGUE_STEALTH_CANCEL)) {
                        // Stealth is ended through RogueStealthService, a different service from
                        // the RogueVanishService used for offensive intent.
                        RogueStealthService.breakStealth(player);
                    }
                })
                .add();
        // Set only after the last add(). If a registration throws part-way through, the flag stays
        // false and the next call runs the whole sequence again from id 0.
        registered = true;
    }

    /**
     * Sends one message to one player and reports whether it was sent. When player.f_8906_ is null
     * it returns false and sends nothing. Otherwise it sends through PacketDistributor.PLAYER and
     * returns true, which does not mean the client has received or handled the message.
     */
    public static boolean sendToPlayer(ServerPlayer player, Object message) {
        if (player.f_8906_ == null) {
            return false;
        }
        // The supplier captures the given player, and PacketDistributor.PLAYER targets only that
        // player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        return true;
    }

    /**
     * Sends to every player that is currently tracking the entity. TRACKING_ENTITY leaves out the
     * entity itself, so a player entity does not get its own message this way. Unlike
     * sendToPlayer, it makes no connection check and returns nothing.
     */
    public static void sendToTracking(Entity entity, Object message) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
    }

    /**
     * Client-side send to the server. The message class must be one of those registered above, so
     * register() must already have run on the client.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }
}
