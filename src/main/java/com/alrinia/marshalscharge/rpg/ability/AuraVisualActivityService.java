package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Coordinates sparse aura visuals with hidden runtime continuity.
 *
 * <p>Managed auras stay active while their visuals are hidden; a visual window is shown on activation
 * and extended by hostile strikes.</p>
 */
public final class AuraVisualActivityService {
    /**
     * 6000 ticks, which is five minutes at the standard 20 ticks per second.
     */
    public static final int INACTIVITY_TIMEOUT_TICKS = 5 * 60 * 20;

    private static final Set<ResourceLocation> INACTIVITY_MANAGED_AURAS = Set.of(RpgAbilityBuiltins.AURA_OF_ORDER);

    private AuraVisualActivityService() {
    }

    /**
     * Reconciles the visible ability set, opening a visual window for newly active managed auras.
     */
    public static VisualState reconcile(PlayerCombatState combat, Set<ResourceLocation> activeAbilities, long gameTick) {
        Objects.requireNonNull(combat, "combat");
        Objects.requireNonNull(activeAbilities, "activeAbilities");
        // Negative ticks count as zero, so a window never ends before tick 6000.
        long now = Math.max(0L, gameTick);
        boolean playActivation = false;

        for (ResourceLocation auraId : INACTIVITY_MANAGED_AURAS) {
            if (activeAbilities.contains(auraId)) {
                // An existing window is left untouched, so repeated reconciles never extend it.
                // Only hostile strikes push the end further out.
                if (!combat.hasAuraVisualWindow(auraId)) {
                    combat.showAuraVisualUntil(auraId, now + INACTIVITY_TIMEOUT_TICKS);
                    playActivation = true;
                }
            } else {
                // Inactive auras drop their visual window immediately.
                combat.clearAuraVisualWindow(auraId);
            }
        }

        return state(combat, activeAbilities, now, playActivation);
    }

    /**
     * Extends an active visual timer. If the timer had already faded but the runtime session survived,
     * this reveals the current loop visually again.
     */
    public static VisualState recordHostileStrike(PlayerCombatState combat, long gameTick) {
        Objects.requireNonNull(combat, "combat");
        long now = Math.max(0L, gameTick);
        Set<ResourceLocation> activeAbilities = combat.activeRuntimeAbilities();
        boolean playActivation = false;

        for (ResourceLocation auraId : INACTIVITY_MANAGED_AURAS) {
            if (!activeAbilities.contains(auraId)) {
                continue;
            }
            // The activation cue plays only when the aura was hidden at this tick, which means a
            // strike re-reveals a faded aura.
            playActivation |= !combat.isAuraVisualVisible(auraId, now);
            // Every strike restarts the full window. A strike at tick 1000 keeps the aura visible
            // until tick 7000.
            combat.showAuraVisualUntil(auraId, now + INACTIVITY_TIMEOUT_TICKS);
        }

        return state(combat, activeAbilities, now, playActivation);
    }

    /** The enabled set with currently hidden inactivity auras removed. */
    public static Set<ResourceLocation> visibleAbilities(PlayerCombatState combat, Set<ResourceLocation> activeAbilities, long gameTick) {
        Objects.requireNonNull(combat, "combat");
        Objects.requireNonNull(activeAbilities, "activeAbilities");
        LinkedHashSet<ResourceLocation> visible = new LinkedHashSet<>(activeAbilities);
        long now = Math.max(0L, gameTick);
        // Only managed auras that are active but not visible are removed. All other abilities pass
        // through unchanged.
        INACTIVITY_MANAGED_AURAS.stream()
                .filter(activeAbilities::contains)
                .filter(auraId -> !combat.isAuraVisualVisible(auraId, now))
                .forEach(visible::remove);
        return Set.copyOf(visible);
    }

    private static VisualState state(PlayerCombatState combat, Set<ResourceLocation> activeAbilities, long gameTick, boolean playActivation) {
        Set<ResourceLocation> visible = visibleAbilities(combat, activeAbilities, gameTick);
        // The sync decision is based on the visible set rather than the runtime set.
        return new VisualState(visible, combat.requiresVisualAbilitySync(visible), playActivation);
    }

    public record VisualState(Set<ResourceLocation> visibleAbilities, boolean requiresSync, boolean playActivation) {
        public VisualState {
            // Rejects null and stores an immutable copy.
            visibleAbilities = Set.copyOf(Objects.requireNonNull(visibleAbilities, "visibleAbilities"));
        }
    }
}
