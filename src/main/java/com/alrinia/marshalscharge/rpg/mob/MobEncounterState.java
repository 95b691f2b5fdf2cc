/*
 * Holds one mob's encounter: its assigned level, scaling profile id, level offset, last action
 * tick, and a per-player record of damage, support and payment. Callers load it from an entity's
 * persistent data, change it through the assign, raise and record methods, then save it back.
 * Changes made between load and save stay in memory until saved. fromTag reads both schema 1 and
 * schema 2 layouts, giving schema 1 an offset of 0, and drops or zeroes out-of-range values so a
 * loaded state keeps the same bounds that assign enforces.
 */
package com.alrinia.marshalscharge.rpg.mob;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Mob encounter state persisted in the entity's Forge persistent data. */
public final class MobEncounterState {
    /**
     * Written into every tag; fromTag accepts this value and 1, and treats any other schema as an
     * empty state.
     */
    public static final int SCHEMA_VERSION = 2;
    /**
     * Caps the participant map: contribution() stops creating entries at this size, and fromTag
     * stops reading entries once it is reached.
     */
    public static final int MAX_PARTICIPANTS = 64;

    private static final String ROOT_KEY = "marshals_charge:mob_encounter";

    /**
     * Insertion-ordered, so toTag writes participants in the order they first contributed.
     */
    private final Map<UUID, Contribution> contributions = new LinkedHashMap<>();
    private int level;
    private int levelOffset;
    private ResourceLocation profileId;
    /**
     * Only moves forward in the record and raise methods, which take the maximum; assign,
     * clearContributions and fromTag set it directly, clamped at 0.
     */
    private long lastActionTick;

    public int level() { return level; }

    public int levelOffset() { return levelOffset; }

    public Optional<ResourceLocation> profileId() { return Optional.ofNullable(profileId); }

    public long lastActionTick() { return lastActionTick; }

    /**
     * Needs both a level of at least 1 and a profile; a fresh state has neither, and toTag omits
     * Level, Profile and LevelOffset until this holds.
     */
    public boolean assigned() { return level > 0 && profileId != null; }

    public void assign(final ResourceLocation profileId, final int level, final int levelOffset, final long tick) {
        if (level < 1 || level > 50) {
            throw new IllegalArgumentException("Encounter level must be within 1..50");
        }
        if (!RpgMobLevelVariation.isValidOffset(levelOffset)) {
            throw new IllegalArgumentException("Encounter level offset must be within -3..4");
        }
        this.profileId = Objects.requireNonNull(profileId, "profileId");
        this.level = level;
        this.levelOffset = levelOffset;
        this.lastActionTick = Math.max(0L, tick);
    }

    /**
     * Raises the encounter level to the candidate level, capped at 50, when the candidate is higher.
     *
     * @return {@code true} when the candidate exceeded the current level
     */
    public boolean raiseLevel(final int candidateLevel, final long tick) {
        // The tick advances even when the candidate is rejected. Example: at level 12, candidate
        // 60 stores 50 and returns true, while candidate 12 returns false.
        lastActionTick = Math.max(lastActionTick, tick);
        if (candidateLevel <= level) {
            return false;
        }
        level = Math.min(50, candidateLevel);
        return true;
    }

    public void recordEngagement(final UUID playerId, final long tick) {
        lastActionTick = Math.max(lastActionTick, tick);
        // Creates an empty contribution for a new player unless MAX_PARTICIPANTS are already
        // tracked; in that case only the tick moves.
        contribution(playerId, true);
    }

    public void recordDamage(final UUID playerId, final double amount, final long tick) {
        // NaN, infinite, zero and negative amounts are dropped before the tick is touched.
        if (!Double.isFinite(amount) || amount <= 0.0D) {
            return;
        }
        lastActionTick = Math.max(lastActionTick, tick);
        final Contribution contribution = contribution(playerId, true);
        if (contribution != null) {
            // If the sum overflows to infinity, the min holds it at Double.MAX_VALUE, so stored
            // damage stays finite.
            contribution.damage = Math.min(Double.MAX_VALUE, contribution.damage + amount);
        }
    }

    public void recordSupport(final UUID playerId, final long tick) {
        lastActionTick = Math.max(lastActionTick, tick);
        final Contribution contribution = contribution(playerId, true);
        if (contribution != null) {
            contribution.support = true;
        }
    }

    public boolean hasParticipant(final UUID playerId) { return contributions.containsKey(playerId); }

    public double damage(final UUID playerId) {
        final Contribution contribution = contributions.get(playerId);
        return contribution == null ? 0.0D : contribution.damage;
    }

    public boolean supported(final UUID playerId) {
        final Contribution contribution = contributions.get(playerId);
        return contribution != null && contribution.support;
    }

    /**
     * Returns an unmodifiable copy, so later changes to the encounter do not show through it.
     */
    public Set<UUID> participantIds() { return Set.copyOf(contributions.keySet()); }

    public int participantCount() { return contributions.size(); }

    public boolean paid(final UUID playerId) {
        final Contribution contribution = contributions.get(playerId);
        return contribution != null && contribution.paid;
    }

    public void setPaid(final UUID playerId, final boolean paid) {
        // Passes create=false, so marking an unknown player as paid does nothing rather than
        // adding them.
        final Contribution contribution = contribution(playerId, false);
        if (contribution != null) {
            contribution.paid = paid;
        }
    }

    public void clearContributions(final long tick) {
        // Drops every participant but leaves level, profile and offset assigned; the tick is
        // reset, so it can move backwards.
        contributions.clear();
        lastActionTick = Math.max(0L, tick);
    }

    public CompoundTag toTag() {
        final CompoundTag root = new CompoundTag();
        root.m_128405_("Schema", SCHEMA_VERSION);
        if (assigned()) {
            root.m_128405_("Level", level);
            root.m_128359_("Profile", profileId.toString());
            root.m_128405_("LevelOffset", levelOffset);
        }
        root.m_128356_("LastAction", lastActionTick);
        final ListTag participants = new ListTag();
        contributions.forEach((uuid, contribution) -> {
            final CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", uuid);
            entry.m_128347_("Damage", contribution.damage);
            entry.m_128379_("Support", contribution.support);
            entry.m_128379_("Paid", contribution.paid);
            participants.add(entry);
        });
        root.m_128365_("Participants", participants);
        return root;
    }

    public static MobEncounterState fromTag(final CompoundTag root) {
        final MobEncounterState state = new MobEncounterState();
        // Any schema other than 1 or 2 returns the empty state without reading further fields.
        final int schema = root.m_128451_("Schema");
        if (schema != 1 && schema != 2) {
            return state;
        }
        final int loadedLevel = root.m_128451_("Level");
        final ResourceLocation loadedProfile = ResourceLocation.m_135820_(root.m_128461_("Profile"));
        // Level and profile are taken only together; if either is out of range the state stays
        // unassigned, yet last action and participants are still read.
        if (loadedLevel >= 1 && loadedLevel <= 50 && loadedProfile != null) {
            state.level = loadedLevel;
            state.profileId = loadedProfile;
            // Schema 1 tags have no offset and load as 0; an out-of-range stored offset is also
            // replaced by 0.
            final int loadedOffset = schema >= 2 ? root.m_128451_("LevelOffset") : 0;
            state.levelOffset = RpgMobLevelVariation.isValidOffset(loadedOffset) ? loadedOffset : 0;
        }
        state.lastActionTick = Math.max(0L, root.m_128454_("LastAction"));
        final ListTag participants = root.m_128437_("Participants", net.minecraft.nbt.Tag.TAG_COMPOUND);
        // Stops at MAX_PARTICIPANTS. Entries lacking a Player value are skipped, and a repeated
        // UUID overwrites the earlier entry without adding to the count.
        for (int index = 0; index < participants.size() && state.contributions.size() < MAX_PARTICIPANTS; index++) {
            final CompoundTag entry = participants.m_128728_(index);
            if (entry.m_128403_("Player")) {
                double damage = entry.m_128459_("Damage");
                // Stored damage that is NaN, infinite or negative loads as 0.
                if (!Double.isFinite(damage) || damage < 0.0D) {
                    damage = 0.0D;
                }
                state.contributions.put(entry.m_128342_("Player"), new Contribution(damage,
                        entry.m_128471_("Support"), entry.m_128471_("Paid")));
            }
        }
        return state;
    }

    public static MobEncounterState load(final LivingEntity entity) {
        final CompoundTag persistent = entity.getPersistentData();
        // An entity with no compound stored under ROOT_KEY gets a fresh, unassigned state.
        return persistent.m_128425_(ROOT_KEY, net.minecraft.nbt.Tag.TAG_COMPOUND)
                ? fromTag(persistent.m_128469_(ROOT_KEY))
                : new MobEncounterState();
    }

    public static void save(final LivingEntity entity, final MobEncounterState state) {
        entity.getPersistentData().m_128365_(ROOT_KEY, state.toTag());
    }

    public static void clear(final LivingEntity entity) {
        entity.getPersistentData().m_128473_(ROOT_KEY);
    }

    /**
     * Returns the existing entry, a newly created one when create is true and room remains, or
     * null; a null playerId throws before the lookup.
     */
    private Contribution contribution(final UUID playerId, final boolean create) {
        Objects.requireNonNull(playerId, "playerId");
        final Contribution existing = contributions.get(playerId);
        if (existing == null && create && contributions.size() < MAX_PARTICIPANTS) {
            final Contribution created = new Contribution(0.0D, false, false);
            contributions.put(playerId, created);
            return created;
        }
        return existing;
    }

    /**
     * Mutable per-player record, updated in place through the map.
     */
    private static final class Contribution {
        private double damage;
        private boolean support;
        private boolean paid;

        private Contribution(final double damage, final boolean support, final boolean paid) {
            this.damage = damage;
            this.support = support;
            this.paid = paid;
        }
    }
}
