/*
 * Awards and repairs a player's RPG experience against the standard level curve. award and the
 * public mutateData look up the curve, then share the private mutateData. That method runs
 * calculate and calculateLevelStatPointGrant to get new values, builds the set of changed fields,
 * then writes them and any new abilities into the player data. reconcile recomputes every derived
 * value from the stored XP alone and writes it through PlayerRpgSyncService. Both paths compare
 * old and new values first, so that only the fields that really changed are sent.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side entry point for player RPG XP.
 *
 * <h2>Award ordering</h2>
 * <ol>
 *   <li>Validate the server player, event source, requested XP, and standard level curve.</li>
 *   <li>Clamp the requested XP to the amount needed to reach the cap.</li>
 *   <li>Update persistent totals and derived level.</li>
 *   <li>Grant each newly reached level's stat point exactly once.</li>
 *   <li>Unlock scheduled abilities exactly once and auto-equip.</li>
 *   <li>Synchronize only if persistent state changed.</li>
 * </ol>
 * <h2>Unspent stat cap</h2>
 * Level progression remains independent when the unspent pool is full; only the stat points that fit
 * into the pool are recorded as awarded.
 */
public final class RpgExperienceService {
    /**
     * Registry key of the only curve this service reads; award and mutateData throw while it is
     * not loaded, while reconcile logs and returns false.
     */
    public static final ResourceLocation STANDARD_CURVE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "standard"));

    /**
     * Holds static methods only, so no instances are made.
     */
    private RpgExperienceService() {
    }

    /**
     * Returns an empty Optional when the player carries no RPG data capability; invalid arguments
     * or a missing curve throw before the capability is even read.
     */
    public static Optional<AwardResult> award(
            ServerPlayer player,
            long requestedExperience,
            ResourceLocation sourceId
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(sourceId, "sourceId");
        // Zero or negative XP is rejected here, ahead of the registry lookup.
        validateRequestedExperience(requestedExperience);
        RpgLevelCurveDefinition curve = RpgDefinitionRegistry.instance().findLevelCurve(STANDARD_CURVE_ID)
                .orElseThrow(() -> new IllegalStateException("Required RPG level curve is not loaded: " + STANDARD_CURVE_ID));
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // The data object is changed directly here, before any sync call.
            DataMutationResult mutation = mutateData(
                    data,
                    requestedExperience,
                    sourceId,
                    curve
            );
            AwardResult result = mutation.award();
            // The mutator passed to mutateAndSync does nothing, because mutateData has already
            // written the values; only the changed-field set is handed over, and an award that
            // changes nothing (XP already at the cap) skips the sync call.
            if (!mutation.changedFields().isEmpty()) {
                PlayerRpgSyncService.mutateAndSync(player, ignored -> {
                }, mutation.changedFields());
            }
            MarshalsCharge.LOGGER.debug(
                    "RPG XP award {} applied {}/{} to {} (level {} -> {}, {} stat point(s))",
                    sourceId,
                    result.appliedExperience(),
                    requestedExperience,
                    player.m_6302_(),
                    result.previousLevel(),
                    result.newLevel(),
                    result.statPointsGranted()
            );
            return result;
        });
    }

    /**
     * Applies XP to the data object without synchronizing. The caller decides when to sync the
     * returned set of changed fields.
     */
    public static DataMutationResult mutateData(
            PlayerRpgData data,
            long requestedExperience,
            ResourceLocation sourceId
    ) {
        // Same curve lookup as award, for callers that batch several mutations and sync once
        // themselves.
        RpgLevelCurveDefinition curve = RpgDefinitionRegistry.instance()
                .findLevelCurve(STANDARD_CURVE_ID)
                .orElseThrow(() -> new IllegalStateException("Required RPG level curve is not loaded: "
                        + STANDARD_CURVE_ID));
        return mutateData(data, requestedExperience, sourceId, curve);
    }

    private static DataMutationResult mutateData(
            PlayerRpgData data,
            long requestedExperience,
            ResourceLocation sourceId,
            RpgLevelCurveDefinition curve
    ) {
        // Every old value is captured in the result before any setter runs, so the comparisons
        // below see the state before the award.
        AwardResult result = calculate(data, requestedExperience, sourceId, curve);
        EnumSet<PlayerRpgField> changedFields = EnumSet.noneOf(PlayerRpgField.class);
        if (result.previousExperience() != result.totalExperience()) {
            changedFields.add(PlayerRpgField.EXPERIENCE);
        }
        if (result.previousLevel() != result.newLevel()) {
            changedFields.add(PlayerRpgField.LEVEL);
        }
        if (result.previousUnspentStatPoints() != result.newUnspentStatPoints()) {
            changedFields.add(PlayerRpgField.UNSPENT_STAT_POINTS);
        }
        if (result.previousLevelStatPointsAwarded() != result.newLevelStatPointsAwarded()) {
            changedFields.add(PlayerRpgField.LEVEL_STAT_POINTS_AWARDED);
        }
        // Must run before the writes below, because it filters against the abilities already
        // unlocked on this same data object.
        List<ResourceLocation> abilitiesToUnlock =
                abilitiesToUnlock(data, result.newLevel());
        if (!abilitiesToUnlock.isEmpty()) {
            changedFields.add(PlayerRpgField.UNLOCKED_ABILITIES);
            changedFields.add(PlayerRpgField.ABILITY_LOADOUT);
        }

        // All four setters run even for fields that did not change; the changed-field set, not
        // these writes, decides what gets synced.
        data.setExperience(result.totalExperience());
        data.setLevel(result.newLevel());
        data.setUnspentStatPoints(result.newUnspentStatPoints());
        data.setLevelStatPointsAwarded(result.newLevelStatPointsAwarded());
        abilitiesToUnlock.forEach(data::unlockAbility);
        // Auto-equip runs only after the new abilities are unlocked, so it can place them into the
        // loadout.
        if (!abilitiesToUnlock.isEmpty()) {
            RpgAbilityLoadoutService.autoEquip(data);
        }
        return new DataMutationResult(result, changedFields);
    }

    /**
     * Re-establishes every derived field from persisted XP, clamped to the curve's maximum. Level-up
     * stat points are granted within the bounded unspent storage, and abilities scheduled up to the
     * resulting level are unlocked if missing.
     */
    public static boolean reconcile(ServerPlayer player) {
        // Needs no XP amount: stored XP is the single source of truth, and level, stat points and
        // abilities are derived from it again.
        Objects.requireNonNull(player, "player");
        Optional<RpgLevelCurveDefinition> curve = RpgDefinitionRegistry.instance()
                .findLevelCurve(STANDARD_CURVE_ID);
        if (curve.isEmpty()) {
            MarshalsCharge.LOGGER.error(
                    "Cannot reconcile RPG progression because level curve {} is unavailable",
                    STANDARD_CURVE_ID
            );
            return false;
        }
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // Stored XP above the curve's maximum is pulled down to it; for example, 1200 stored
            // against a maximum of 1000 becomes 1000, and the level is read from that value.
            long normalizedExperience = Math.min(data.experience(), curve.get().maximumExperience());
            int normalizedLevel = curve.get().levelForExperience(normalizedExperience);
            // Uses the stored counters, so stat points already granted are never granted twice;
            // only the gap up to the level's target is added.
            LevelStatPointGrant statPointGrant = calculateLevelStatPointGrant(data, normalizedLevel);

            EnumSet<PlayerRpgField> changedFields = EnumSet.noneOf(PlayerRpgField.class);
            if (data.experience() != normalizedExperience) {
                changedFields.add(PlayerRpgField.EXPERIENCE);
            }
            if (data.level() != normalizedLevel) {
                changedFields.add(PlayerRpgField.LEVEL);
            }
            if (data.unspentStatPoints() != statPointGrant.newUnspentStatPoints()) {
                changedFields.add(PlayerRpgField.UNSPENT_STAT_POINTS);
            }
            if (data.levelStatPointsAwarded() != statPointGrant.newLevelStatPointsAwarded()) {
                changedFields.add(PlayerRpgField.LEVEL_STAT_POINTS_AWARDED);
            }
            List<ResourceLocation> abilitiesToUnlock =
                    abilitiesToUnlock(data, normalizedLevel);
            if (!abilitiesToUnlock.isEmpty()) {
                changedFields.add(PlayerRpgField.UNLOCKED_ABILITIES);
                changedFields.add(PlayerRpgField.ABILITY_LOADOUT);
            }
            // Nothing differs from the derived values, so no sync is sent and no log line is
            // written.
            if (changedFields.isEmpty()) {
                return false;
            }
            // The writes use values captured from data before the call, so they do not depend on
            // the order in which mutateAndSync applies the mutator.
            PlayerRpgSyncService.mutateAndSync(player, target -> {
                target.setExperience(normalizedExperience);
                target.setLevel(normalizedLevel);
                target.setUnspentStatPoints(statPointGrant.newUnspentStatPoints());
                target.setLevelStatPointsAwarded(statPointGrant.newLevelStatPointsAwarded());
                abilitiesToUnlock.forEach(target::unlockAbility);
                RpgAbilityLoadoutService.autoEquip(target);
            }, changedFields);
            MarshalsCharge.LOGGER.info(
                    "Reconciled RPG progression for {} to {} XP at level {}",
                    player.m_6302_(),
                    normalizedExperience,
                    normalizedLevel
            );
            return true;
        }).orElse(false);
    }

    /**
     * Pure calculation with no writes, so mutateData can diff its result against the unchanged
     * data.
     */
    static AwardResult calculate(
            PlayerRpgData data,
            long requestedExperience,
            ResourceLocation sourceId,
            RpgLevelCurveDefinition curve
    ) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(sourceId, "sourceId");
        Objects.requireNonNull(curve, "curve");
        validateRequestedExperience(requestedExperience);

        long previousExperience = data.experience();
        int previousLevel = data.level();
        long maximumExperience = curve.maximumExperience();
        // Stored XP is bounded before the headroom is computed, so remaining never goes negative.
        // With a maximum of 1000 and 950 stored, a request of 100 gives remaining 50, applied 50,
        // discarded 50 and a total of 1000.
        long boundedPreviousExperience = Math.min(previousExperience, maximumExperience);
        long remaining = maximumExperience - boundedPreviousExperience;
        long applied = Math.min(requestedExperience, remaining);
        long total = boundedPreviousExperience + applied;
        int newLevel = curve.levelForExperience(total);

        LevelStatPointGrant statPointGrant = calculateLevelStatPointGrant(data, newLevel);
        return new AwardResult(
                sourceId,
                requestedExperience,
                applied,
                requestedExperience - applied,
                previousExperience,
                total,
                previousLevel,
                newLevel,
                data.unspentStatPoints(),
                statPointGrant.newUnspentStatPoints(),
                data.levelStatPointsAwarded(),
                statPointGrant.newLevelStatPointsAwarded(),
                newLevel >= curve.maximumLevel()
        );
    }

    // One stat point per level above 1 (at most 99), limited by the 1,000,000-point unspent storage.
    private static LevelStatPointGrant calculateLevelStatPointGrant(PlayerRpgData data, int newLevel) {
        // Target is newLevel minus one, floored at 0 and capped. For example, at level 5 with 2
        // points already awarded, the desired grant is 2. If the unspent pool has room for only 1,
        // awarded becomes 3, and the last point is granted on a later call once the pool has room.
        int targetAwarded = Math.min(PlayerRpgDataLimits.MAX_LEVEL_STAT_POINTS_AWARDED,
                Math.max(0, newLevel - 1));
        int previousAwarded = data.levelStatPointsAwarded();
        // Never negative, so a level lower than the awarded count never takes points back.
        int desiredGrant = Math.max(0, targetAwarded - previousAwarded);
        int availableStorage = PlayerRpgDataLimits.MAX_UNSPENT_STAT_POINTS - data.unspentStatPoints();
        int actualGrant = Math.min(desiredGrant, availableStorage);
        return new LevelStatPointGrant(
                data.unspentStatPoints() + actualGrant,
                previousAwarded + actualGrant
        );
    }

    private static List<ResourceLocation> abilitiesToUnlock(
            PlayerRpgData data,
            int level
    ) {
        // With no class selected, or an unknown class id, nothing unlocks.
        if (!data.hasSelectedClass()) {
            return List.of();
        }
        return RpgDefinitionRegistry.instance().findClass(data.classId())
                .map(definition -> definition.abilitiesUnlockedAt(level).stream()
                        .filter(abilityId -> !data.unlockedAbilities().contains(abilityId))
                        .toList())
                .orElseGet(List::of);
    }

    private static void validateRequestedExperience(long requestedExperience) {
        // Zero is rejected as well as negative amounts.
        if (requestedExperience <= 0L) {
            throw new IllegalArgumentException("requestedExperience must be positive");
        }
    }

    public record AwardResult(
            ResourceLocation sourceId,
            long requestedExperience,
            long appliedExperience,
            long discardedExperience,
            long previousExperience,
            long totalExperience,
            int previousLevel,
            int newLevel,
            int previousUnspentStatPoints,
            int newUnspentStatPoints,
            int previousLevelStatPointsAwarded,
            int newLevelStatPointsAwarded,
            boolean atLevelCap
    ) {
        public AwardResult {
            Objects.requireNonNull(sourceId, "sourceId");
        }

        /**
         * Ability unlocks are not part of this check; only XP, level and the two stat-point
         * counters are compared.
         */
        public boolean changed() {
            return previousExperience != totalExperience
                    || previousLevel != newLevel
                    || previousUnspentStatPoints != newUnspentStatPoints
                    || previousLevelStatPointsAwarded != newLevelStatPointsAwarded;
        }

        /**
         * Floored at 0, so a level that dropped from a stored value above the curve reads as no
         * levels gained.
         */
        public int levelsGained() {
            return Math.max(0, newLevel - previousLevel);
        }

        /**
         * Counts only points that actually fit into the unspent pool, not the levels gained.
         */
        public int statPointsGranted() {
            return newLevelStatPointsAwarded - previousLevelStatPointsAwarded;
        }
    }

    public record DataMutationResult(
            AwardResult award,
            EnumSet<PlayerRpgField> changedFields
    ) {
        public DataMutationResult {
            Objects.requireNonNull(award, "award");
            // The set is copied on the way in and again in the accessor, so later changes by the
            // caller or the receiver never reach the stored set; a null set throws on the isEmpty
            // call.
            changedFields = changedFields.isEmpty()
                    ? EnumSet.noneOf(PlayerRpgField.class)
                    : EnumSet.copyOf(changedFields);
        }

        @Override
        public EnumSet<PlayerRpgField> changedFields() {
            return changedFields.isEmpty()
                    ? EnumSet.noneOf(PlayerRpgField.class)
                    : EnumSet.copyOf(changedFields);
        }
    }

    private record LevelStatPointGrant(
            int newUnspentStatPoints,
            int newLevelStatPointsAwarded
    ) {
    }
}
