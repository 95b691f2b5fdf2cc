/*
 * Turns the visual state computed by AuraVisualActivityService into ClientboundAbilityVisualState
 * packets for a player's ability auras. reconcile and recordHostileStrike read the level's
 * m_46467_ time, obtain a VisualState, and pass it to synchronize. synchronize sends nothing
 * unless requiresSync is set; it sends to the subject first, and only after that succeeds does it
 * send to trackers and record the visible set in PlayerCombatState. sendSnapshot and clearSnapshot
 * address one observer and leave the combat state unchanged.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundAbilityVisualState;
import com.alrinia.marshalscharge.network.packet.ClientboundDesperateFuryVisualCue;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Server-side synchronisation of RPG ability aura visuals. */
public final class RpgAbilityVisualSyncService {
    private RpgAbilityVisualSyncService() {
    }

    /** Reconciles the cosmetic aura state and broadcasts it when it changed. */
    public static void reconcile(
            ServerPlayer subject,
            PlayerCombatState combat,
            Set<ResourceLocation> activeAbilities) {
        AuraVisualActivityService.VisualState state =
                AuraVisualActivityService.reconcile(
                        combat,
                        activeAbilities,
                        subject.m_284548_().m_46467_());
        synchronize(subject, combat, state);
    }

    /** Records a hostile strike and broadcasts the resulting visual state. */
    public static void recordHostileStrike(ServerPlayer subject) {
        // If the subject lacks the combat capability, nothing is recorded and nothing is sent.
        subject.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).ifPresent(combat -> {
            AuraVisualActivityService.VisualState state =
                    AuraVisualActivityService.recordHostileStrike(
                            combat,
                            subject.m_284548_().m_46467_());
            synchronize(subject, combat, state);
        });
    }

    private static void synchronize(
            ServerPlayer subject,
            PlayerCombatState combat,
            AuraVisualActivityService.VisualState state) {
        if (!state.requiresSync()) {
            return;
        }
        ClientboundAbilityVisualState message = new ClientboundAbilityVisualState(
                subject.m_19879_(),
                state.visibleAbilities(),
                state.playActivation());
        // If the send to the subject fails, trackers get nothing and the synchronized set is not
        // updated.
        if (!ModNetwork.sendToPlayer(subject, message)) {
            return;
        }
        ModNetwork.sendToTracking(subject, message);
        // The set is marked only after both sends, so the recorded set matches what was sent.
        combat.markVisualAbilitiesSynchronized(state.visibleAbilities());
    }

    /** Sends the subject's current visual state directly to a single observer. */
    public static void sendSnapshot(ServerPlayer observer, ServerPlayer subject) {
        // A missing capability leaves combat null, which sends an empty ability set and skips the
        // fury cue.
        PlayerCombatState combat = subject.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        long now = subject.m_284548_().m_46467_();
        Set<ResourceLocation> active = combat == null
                ? Set.of()
                : AuraVisualActivityService.visibleAbilities(
                        combat,
                        combat.activeRuntimeAbilities(),
                        now);
        // The activation flag is always false here, whereas synchronize forwards
        // state.playActivation().
        ModNetwork.sendToPlayer(
                observer,
                new ClientboundAbilityVisualState(subject.m_19879_(), active, false));
        if (combat != null) {
            int remaining = combat.desperateFuryRemainingTicks(now);
            if (remaining > 0) {
                ModNetwork.sendToPlayer(observer, new ClientboundDesperateFuryVisualCue(
                        subject.m_19879_(),
                        remaining,
                        Math.min(remaining, combat.desperateFuryImmunityRemainingTicks(now)),
                        false));
            }
        }
    }

    /** Clears all RPG-ability aura visuals of a subject for one observer without changing its runtime state. */
    public static void clearSnapshot(ServerPlayer observer, ServerPlayer subject) {
        // The empty set is sent without reading or touching the subject's capability.
        ModNetwork.sendToPlayer(
                observer,
                new ClientboundAbilityVisualState(subject.m_19879_(), Set.of(), false));
    }
}
