/*
 * Serves the server side of a dialogue choice menu in two steps. open checks that the menu exists
 * and that the NPC matches its speaker and passes the distance checks, records a one-use token
 * through DialogueChoiceSessionService, and only then tells the client to show the menu. choose
 * receives the client's pick, rejects unknown menus or choices, consumes the token, rechecks the
 * NPC and runs the chosen action, reporting a ChoiceStatus. An action may call open again, which
 * is how the respec confirmation follows the root menu.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraInteractionService;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraStatRespecService;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictInteractionService;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogueChoices;
import com.alrinia.marshalscharge.network.packet.ServerboundChooseDialogueOption;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Authorizes a presented dialogue menu against its current conversation and executes one action. */
public final class DialogueChoiceService {
    /**
     * Upper bound for m_20280_ between player and NPC, shared with DialogueCompletionService. A
     * value exactly equal to 64.0 still passes, because the checks reject only values greater than
     * it.
     */
    public static final double MAX_DISTANCE_SQUARED = 64.0D;

    private DialogueChoiceService() {}

    /**
     * Returns false without creating a session when the menu id is unknown or the NPC fails
     * validSpeakerContext; otherwise returns the send result.
     */
    public static boolean open(ServerPlayer player, Entity npc, ResourceLocation menuId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(npc, "npc");
        DialogueChoiceMenuDefinition menu = DialogueChoiceCatalog.find(menuId).orElse(null);
        if (menu == null || !validSpeakerContext(player, menu.speaker(), npc)) {
            return false;
        }

        // Only open the client GUI after a server-authorized pending token exists.
        int token = DialogueChoiceSessionService.begin(player, menu.id(), npc.m_19879_());
        boolean sent = ModNetwork.sendToPlayer(
                player,
                new ClientboundOpenDialogueChoices(menu.id(), npc.m_19879_(), token));
        if (!sent) {
            // The client never received this token, so it is cancelled by value, which keeps any
            // newer session started in between.
            DialogueChoiceSessionService.cancel(player, token);
            player.m_213846_(Component.m_237115_("message.marshals_charge.dialogue.unavailable"));
        }
        return sent;
    }

    public static ChoiceStatus choose(ServerPlayer player, ServerboundChooseDialogueOption message) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(message, "message");
        DialogueChoiceMenuDefinition menu = DialogueChoiceCatalog.find(message.menuId()).orElse(null);
        if (menu == null) {
            return ChoiceStatus.UNKNOWN_MENU;
        }
        DialogueChoiceMenuDefinition.Choice choice;
        try {
            choice = menu.requireChoice(message.choiceId());
        } catch (IllegalArgumentException ignored) {
            return ChoiceStatus.UNKNOWN_CHOICE;
        }
        // The token is consumed before the NPC is rechecked. A choice that then fails the speaker,
        // condition or busy checks still uses up the menu, and a new one must be opened.
        if (!DialogueChoiceSessionService.claim(
                player, message.menuId(), message.npcEntityId(), message.choiceToken())) {
            return ChoiceStatus.UNAUTHORIZED_SESSION;
        }

        // The NPC is looked up by the id the client echoes back, but claim has already matched it
        // against the id recorded at open.
        Entity npc = player.m_9236_().m_6815_(message.npcEntityId());
        if (!validSpeakerContext(player, menu.speaker(), npc)) {
            return ChoiceStatus.INVALID_SPEAKER_CONTEXT;
        }
        if (!conditionAllows(player, choice.condition())) {
            return ChoiceStatus.CONDITION_DENIED;
        }
        return execute(player, npc, choice.action());
    }

    private static boolean conditionAllows(
            ServerPlayer player,
            DialogueChoiceMenuDefinition.Condition condition) {
        // The switch expression must name every Condition constant; ALWAYS, the only one, never
        // denies.
        return switch (condition) {
            case ALWAYS -> true;
        };
    }

    private static ChoiceStatus execute(
            ServerPlayer player,
            Entity npc,
            DialogueChoiceMenuDefinition.Action action) {
        // Rechecked centrally immediately before interaction side effects.
        if (npc instanceof ChandraEntity chandra && chandra.m_7962_() != null) {
            // A Chandra whose m_7962_() is another player refuses the choice as busy.
            if (chandra.m_7962_() != player) {
                player.m_213846_(Component.m_237115_("message.marshals_charge.chandra.busy"));
                return ChoiceStatus.NPC_BUSY;
            }
            // One interaction claims Chandra for this player, so another menu owned by
            // the same player may consume it without stealing from another claimant.
            chandra.releaseOwnTradingSession(player);
        }
        // Unlike Chandra, Dordrict counts as busy whenever m_7962_() is non-null, even when it
        // returns this same player.
        if (npc instanceof DordrictEntity dordrict && dordrict.m_7962_() != null) {
            player.m_213846_(Component.m_237115_("message.marshals_charge.dordrict.busy"));
            return ChoiceStatus.NPC_BUSY;
        }

        return switch (action) {
            case OPEN_CHANDRA_TRADES -> openChandraTrades(player, npc);
            case OPEN_CHANDRA_RESPEC_CONFIRMATION -> npc instanceof ChandraEntity chandra
                    ? openRespecConfirmation(player, chandra)
                    : ChoiceStatus.INVALID_SPEAKER_CONTEXT;
            // The respec result is not inspected; once the NPC is a ChandraEntity this case always
            // reports EXECUTED.
            case CONFIRM_CHANDRA_RESPEC -> {
                if (!(npc instanceof ChandraEntity)) {
                    yield ChoiceStatus.INVALID_SPEAKER_CONTEXT;
                }
                ChandraStatRespecService.respec(player);
                yield ChoiceStatus.EXECUTED;
            }
            case OPEN_CHANDRA_COMMISSION -> npc instanceof ChandraEntity chandra
                    ? presentationStatus(ChandraInteractionService.openCommission(player, chandra))
                    : ChoiceStatus.INVALID_SPEAKER_CONTEXT;
            case OPEN_DORDRICT_TRADES -> openDordrictTrades(player, npc);
            case OPEN_DORDRICT_COMMISSION -> npc instanceof DordrictEntity dordrict
                    ? presentationStatus(DordrictInteractionService.openCommission(player, dordrict))
                    : ChoiceStatus.INVALID_SPEAKER_CONTEXT;
            // The token was already consumed by claim in choose, so closing needs no server-side
            // work.
            case CLOSE_MENU -> ChoiceStatus.EXECUTED;
        };
    }

    private static ChoiceStatus openChandraTrades(ServerPlayer player, Entity npc) {
        if (!(npc instanceof ChandraEntity chandra)) {
            return ChoiceStatus.INVALID_SPEAKER_CONTEXT;
        }
        return chandra.openShop(player)
                ? ChoiceStatus.EXECUTED
                : ChoiceStatus.PRESENTATION_UNAVAILABLE;
    }

    private static ChoiceStatus openDordrictTrades(ServerPlayer player, Entity npc) {
        if (!(npc instanceof DordrictEntity dordrict)) {
            return ChoiceStatus.INVALID_SPEAKER_CONTEXT;
        }
        // A false openShop result is reported as NPC_BUSY here, whereas a failed Chandra shop maps
        // to PRESENTATION_UNAVAILABLE.
        return dordrict.openShop(player) ? ChoiceStatus.EXECUTED : ChoiceStatus.NPC_BUSY;
    }

    private static ChoiceStatus presentationStatus(boolean opened) {
        return opened ? ChoiceStatus.EXECUTED : ChoiceStatus.PRESENTATION_UNAVAILABLE;
    }

    private static ChoiceStatus openRespecConfirmation(ServerPlayer player, ChandraEntity chandra) {
        if (!ChandraStatRespecService.isUnlocked(player)) {
            return ChoiceStatus.CONDITION_DENIED;
        }
        // open starts a fresh session for the confirmation menu on the same NPC after claim has
        // already removed the root menu's token.
        return open(player, chandra, DialogueChoiceCatalog.CHANDRA_RESPEC_CONFIRMATION)
                ? ChoiceStatus.EXECUTED
                : ChoiceStatus.PRESENTATION_UNAVAILABLE;
    }

    static boolean validSpeakerContext(
            ServerPlayer player,
            DialogueSceneDefinition.Speaker speaker,
            Entity entity) {
        if (entity == null || !entity.m_6084_() || player.m_20280_(entity) > MAX_DISTANCE_SQUARED) {
            return false;
        }
        // The switch has no default, so a new Speaker constant needs a case here. RENWALD is never
        // valid, so a menu declared with that speaker can neither open nor be chosen.
        return switch (speaker) {
            case CHANDRA -> entity instanceof ChandraEntity;
            case THARGUS -> entity instanceof ThargusEntity;
            case DORDRICT -> entity instanceof DordrictEntity;
            case RENWALD -> false;
        };
    }

    public enum ChoiceStatus {
        EXECUTED,
        UNKNOWN_MENU,
        UNKNOWN_CHOICE,
        UNAUTHORIZED_SESSION,
        INVALID_SPEAKER_CONTEXT,
        CONDITION_DENIED,
        NPC_BUSY,
        PRESENTATION_UNAVAILABLE
    }
}
