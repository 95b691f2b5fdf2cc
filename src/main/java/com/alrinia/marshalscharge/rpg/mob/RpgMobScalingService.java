/*
 * Applies the loaded mob scaling profiles to hostile entities on the server and records who fought
 * them. engage is the central path: it loads the entity's MobEncounterState and resolves a profile
 * from the stored id or the entity type. It then assigns or raises the level and saves the state,
 * and when the level changes it rewrites the attribute modifiers and broadcasts the level.
 * recordDamage and recordSupport go through engage before adding their contributions, while
 * reconcileLoadedEntity, inheritEncounterLevel and resetEncounter bring state and modifiers back
 * into line at other moments.
 */
package com.alrinia.marshalscharge.rpg.mob;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundMobLevel;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.util.FakePlayer;

public final class RpgMobScalingService {
    /**
     * Combined with the attribute's key to name each modifier.
     */
    private static final String MODIFIER_PREFIX = "Marshal's Charge mob scaling: ";
    /**
     * Derived from fixed strings, so each modifier keeps the same UUID across restarts and
     * modifiers stored on an entity can be found again by removeModifier.
     */
    private static final UUID HEALTH_MODIFIER = stableUuid("maximum_health");
    private static final UUID DAMAGE_MODIFIER = stableUuid("attack_damage");
    private static final UUID ARMOR_MODIFIER = stableUuid("armor");
    private static final UUID KNOCKBACK_MODIFIER = stableUuid("knockback_resistance");

    private RpgMobScalingService() {
    }

    /**
     * Only entities implementing Enemy take part in scaling.
     */
    public static boolean isEligibleHostile(LivingEntity entity) {
        return entity instanceof Enemy;
    }

    public static Optional<MobEncounterState> engage(LivingEntity hostile, ServerPlayer participant) {
        // Returns empty without touching any state when one of these checks fails or when no
        // profile resolves.
        if (hostile.m_9236_().f_46443_ || !isEligibleHostile(hostile)
                || participant.m_7500_() || participant.m_5833_()) {
            return Optional.empty();
        }
        MobEncounterState state = MobEncounterState.load(hostile);
        RpgMobScalingProfile profile = resolveProfile(hostile, state).orElse(null);
        if (profile == null) {
            return Optional.empty();
        }
        long tick = hostile.m_9236_().m_46467_();
        // An idle encounter on a fully healed mob starts over
        if (state.participantCount() > 0
                && tick - state.lastActionTick() >= 600L
                && hostile.m_21223_() >= hostile.m_21233_() - 0.001F) {
            // The 0.001 tolerance lets float rounding still count in the health comparison. The
            // reset happens before this engagement is recorded, so the current participant starts
            // the new encounter.
            state.clearContributions(tick);
        }

        boolean changed = false;
        // The first engagement fixes the level and, in SCALING mode only, a random offset that is
        // stored and reused by later raises; other modes use an offset of 0.
        if (!state.assigned()) {
            int levelOffset = profile.mode() == RpgMobScalingProfile.Mode.SCALING
                ? RpgMobLevelVariation.rollOffset(hostile.m_217043_())
                : 0;
            int candidate = profile.resolveLevel(
                RpgMobLevelVariation.participantTarget(participantLevel(participant), levelOffset)
            );
            state.assign(profile.id(), candidate, levelOffset, tick);
            changed = true;
        } else if (profile.mode() == RpgMobScalingProfile.Mode.SCALING) {
            int candidate = profile.resolveLevel(
                RpgMobLevelVariation.participantTarget(participantLevel(participant), state.levelOffset())
            );
            changed = state.raiseLevel(candidate, tick);
        }
        // Recorded on every successful engagement, even when the level did not change.
        state.recordEngagement(participant.m_20148_(), tick);
        // Saved before the attributes are applied, so the stored level matches the level the
        // modifiers are built from.
        MobEncounterState.save(hostile, state);
        if (changed) {
            applyAttributes(hostile, profile, state.level());
            RpgMobLevelSyncService.broadcast(hostile, state);
        }
        return Optional.of(state);
    }

    /**
     * Damage is capped at the value of hostile.m_21233_() before it is recorded, e.g. 80 against
     * 20 records 20. Nothing is recorded when engage returns empty.
     */
    public static void recordDamage(LivingEntity hostile, ServerPlayer attacker, double damage) {
        engage(hostile, attacker).ifPresent(state -> {
            state.recordDamage(
                attacker.m_20148_(),
                Math.min(damage, hostile.m_21233_()),
                hostile.m_9236_().m_46467_()
            );
            MobEncounterState.save(hostile, state);
        });
    }

    public static boolean recordSupport(
        LivingEntity hostile,
        ServerPlayer supporter,
        ServerPlayer supportedParticipant
    ) {
        if (hostile.m_9236_().f_46443_ || !isEligibleHostile(hostile)) {
            return false;
        }
        MobEncounterState state = MobEncounterState.load(hostile);
        // Support counts only toward an encounter the supported player already belongs to, checked
        // against the state loaded before the supporter is engaged.
        if (!state.hasParticipant(supportedParticipant.m_20148_())) {
            return false;
        }
        Optional<MobEncounterState> engaged = engage(hostile, supporter);
        if (engaged.isEmpty()) {
            return false;
        }
        // engage loads, and may reset, its own copy of the state, so that copy replaces the
        // earlier one before the support is recorded and saved.
        state = engaged.get();
        state.recordSupport(supporter.m_20148_(), hostile.m_9236_().m_46467_());
        MobEncounterState.save(hostile, state);
        return true;
    }

    /**
     * Restores modifiers for an entity whose encounter state came from storage. An entity with no
     * assigned level or no resolvable profile has the scaling modifiers stripped instead.
     */
    public static void reconcileLoadedEntity(LivingEntity hostile) {
        if (hostile.m_9236_().f_46443_ || !isEligibleHostile(hostile)) {
            return;
        }
        MobEncounterState state = MobEncounterState.load(hostile);
        if (!state.assigned()) {
            removeOwnedModifiers(hostile);
            return;
        }
        RpgMobScalingProfile profile = resolveProfile(hostile, state).orElse(null);
        if (profile == null) {
            removeOwnedModifiers(hostile);
            return;
        }
        // Running resolveLevel again on the stored level lets a reloaded profile change that
        // level. The offset is dropped outside SCALING mode, and the profile id is rewritten when
        // it came from the entity-type fallback.
        int reconciledLevel = profile.resolveLevel(state.level());
        int reconciledOffset = profile.mode() == RpgMobScalingProfile.Mode.SCALING ? state.levelOffset() : 0;
        if (reconciledLevel != state.level()
                || reconciledOffset != state.levelOffset()
                || state.profileId().filter(profile.id()::equals).isEmpty()) {
            state.assign(profile.id(), reconciledLevel, reconciledOffset, hostile.m_9236_().m_46467_());
            MobEncounterState.save(hostile, state);
        }
        // Modifiers are rebuilt even when nothing needed saving.
        applyAttributes(hostile, profile, reconciledLevel);
    }

    /**
     * Gives child the summoner's level, passed through the child's own profile, and in SCALING
     * mode also the summoner's offset. Returns false without changes when the child is not
     * eligible, the summoner has no assigned level, or no profile resolves for the child.
     */
    public static boolean inheritEncounterLevel(LivingEntity child, LivingEntity summoner) {
        if (child.m_9236_().f_46443_ || !isEligibleHostile(child)) {
            return false;
        }
        MobEncounterState parentState = MobEncounterState.load(summoner);
        if (!parentState.assigned()) {
            return false;
        }
        MobEncounterState childState = MobEncounterState.load(child);
        RpgMobScalingProfile profile = resolveProfile(child, childState).orElse(null);
        if (profile == null) {
            return false;
        }
        int inheritedLevel = profile.resolveLevel(parentState.level());
        int inheritedOffset = profile.mode() == RpgMobScalingProfile.Mode.SCALING
            ? parentState.levelOffset()
            : 0;
        childState.assign(profile.id(), inheritedLevel, inheritedOffset, child.m_9236_().m_46467_());
        MobEncounterState.save(child, childState);
        applyAttributes(child, profile, inheritedLevel);
        RpgMobLevelSyncService.broadcast(child, childState);
        return true;
    }

    /**
     * Strips the modifiers, deletes the stored state and tells tracking clients to remove this
     * entity's level.
     */
    public static void resetEncounter(LivingEntity hostile) {
        removeOwnedModifiers(hostile);
        MobEncounterState.clear(hostile);
        ModNetwork.sendToTracking(hostile, ClientboundMobLevel.remove(hostile.m_19879_()));
    }

    /**
     * Returns 1 when LegacyDacCompatibility reports a conflict, when the capability is absent or
     * when no class is selected. Otherwise it returns the level clamped to 1..50, e.g. 73 gives 50
     * and 0 gives 1.
     */
    public static int participantLevel(ServerPlayer player) {
        if (LegacyDacCompatibility.hasConflictingClass(player)) {
            return 1;
        }
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .resolve()
            .filter(PlayerRpgData::hasSelectedClass)
            .map(data -> Math.max(1, Math.min(50, data.level())))
            .orElse(1);
    }

    /**
     * True only for a player that is not a FakePlayer, for whom m_7500_ and m_5833_ are both
     * false, with no conflicting class and with a selected class; a missing capability gives
     * false.
     */
    public static boolean canReceiveRpgExperience(ServerPlayer player) {
        return !(player instanceof FakePlayer)
            && !player.m_7500_()
            && !player.m_5833_()
            && !LegacyDacCompatibility.hasConflictingClass(player)
            && player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .resolve()
            .map(PlayerRpgData::hasSelectedClass)
            .orElse(false);
    }

    public static void applyAttributes(LivingEntity hostile, RpgMobScalingProfile profile, int level) {
        float oldMaximum = hostile.m_21233_();
        float oldHealth = hostile.m_21223_();
        // Health is kept as a fraction of the maximum across the change; a maximum of zero or less
        // is treated as a fraction of 1.
        double healthFraction = oldMaximum <= 0.0F ? 1.0D : oldHealth / oldMaximum;
        removeOwnedModifiers(hostile);
        if (profile.scalesAttributes()) {
            // MULTIPLY_BASE adds base times amount, so subtracting 1 turns a curve value of 1.5
            // into +0.5, giving 1.5 times base in total; a value of exactly 1.0 adds nothing.
            addModifier(hostile, Attributes.f_22276_, HEALTH_MODIFIER,
                profile.maximumHealth().valueAt(level) - 1.0D, AttributeModifier.Operation.MULTIPLY_BASE);
            addModifier(hostile, Attributes.f_22281_, DAMAGE_MODIFIER,
                profile.attackDamage().valueAt(level) - 1.0D, AttributeModifier.Operation.MULTIPLY_BASE);
            addModifier(hostile, Attributes.f_22284_, ARMOR_MODIFIER,
                profile.armor().valueAt(level), AttributeModifier.Operation.ADDITION);
            addModifier(hostile, Attributes.f_22278_, KNOCKBACK_MODIFIER,
                profile.knockbackResistance().valueAt(level), AttributeModifier.Operation.ADDITION);
        }
        // Nothing is set when the old value was 0 or below. Otherwise the new value is the old
        // fraction of the new maximum, kept between 0.001 and the maximum, e.g. 10 of 20 becomes
        // 20 of 40.
        if (oldHealth > 0.0F) {
            hostile.m_21153_(Math.min(hostile.m_21233_(),
                Math.max(0.001F, (float) (hostile.m_21233_() * healthFraction))));
        }
    }

    public static void removeOwnedModifiers(LivingEntity entity) {
        removeModifier(entity, Attributes.f_22276_, HEALTH_MODIFIER);
        removeModifier(entity, Attributes.f_22281_, DAMAGE_MODIFIER);
        removeModifier(entity, Attributes.f_22284_, ARMOR_MODIFIER);
        removeModifier(entity, Attributes.f_22278_, KNOCKBACK_MODIFIER);
    }

    /**
     * The stored profile id wins while that profile is still loaded; if a reload removed it, the
     * entity type decides again.
     */
    private static Optional<RpgMobScalingProfile> resolveProfile(
        LivingEntity hostile,
        MobEncounterState state
    ) {
        if (state.profileId().isPresent()) {
            Optional<RpgMobScalingProfile> stored = RpgMobScalingProfiles.instance()
                .find(state.profileId().orElseThrow());
            if (stored.isPresent()) {
                return stored;
            }
        }
        ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(hostile.m_6095_());
        return RpgMobScalingProfiles.instance().resolve(entityTypeId);
    }

    private static void addModifier(
        LivingEntity entity,
        Attribute attribute,
        UUID id,
        double amount,
        AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Skips entities without the attribute and amounts within 1e-7 of zero, so no zero-effect
        // modifier is added.
        if (instance == null || Math.abs(amount) < 0.0000001D) {
            return;
        }
        instance.m_22118_(new AttributeModifier(id, MODIFIER_PREFIX + attribute.m_22087_(), amount, operation));
    }

    private static void removeModifier(
        LivingEntity entity,
        Attribute attribute,
        UUID id
    ) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(id);
        }
    }

    /**
     * nameUUIDFromBytes returns the same name-based UUID for the same input every time.
     */
    private static UUID stableUuid(String name) {
        return UUID.nameUUIDFromBytes(("marshals_charge:mob_scaling/" + name).getBytes(StandardCharsets.UTF_8));
    }
}
