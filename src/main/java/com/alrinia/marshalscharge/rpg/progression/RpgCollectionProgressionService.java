/*
 * Turns item discoveries and gathering actions into RPG experience under the standard collection
 * profile. Discovery paths gather candidate entries from items and pass them to awardDiscoveries.
 * The mastery path raises a capped gathering count and pays experience up to the profile's target
 * for the new count. Both apply their changes inside PlayerRpgSyncService.mutateAndSyncIfChanged
 * together with a field set. One-element arrays carry the lambda's results back out. Players for
 * whom m_7500_ or m_5833_ is true get no profile, and so no award; fake players get none except
 * through the test entry points.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.definition.RpgCollectionProfileDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

public final class RpgCollectionProgressionService {
    public static final ResourceLocation STANDARD_PROFILE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "standard"));
    /**
     * The field set sent with discovery mutations: the discovery list plus the experience, level,
     * stat point and ability fields.
     */
    private static final EnumSet<PlayerRpgField> DISCOVERY_FIELDS = EnumSet.of(
            PlayerRpgField.COLLECTION_DISCOVERIES,
            PlayerRpgField.EXPERIENCE,
            PlayerRpgField.LEVEL,
            PlayerRpgField.UNSPENT_STAT_POINTS,
            PlayerRpgField.LEVEL_STAT_POINTS_AWARDED,
            PlayerRpgField.UNLOCKED_ABILITIES,
            PlayerRpgField.ABILITY_LOADOUT);
    /**
     * The mastery counterpart of DISCOVERY_FIELDS; it names the gathering count and
     * paid-experience fields instead of discoveries.
     */
    private static final EnumSet<PlayerRpgField> MASTERY_FIELDS = EnumSet.of(
            PlayerRpgField.GATHERING_COUNTS,
            PlayerRpgField.GATHERING_EXPERIENCE_PAID,
            PlayerRpgField.EXPERIENCE,
            PlayerRpgField.LEVEL,
            PlayerRpgField.UNSPENT_STAT_POINTS,
            PlayerRpgField.LEVEL_STAT_POINTS_AWARDED,
            PlayerRpgField.UNLOCKED_ABILITIES,
            PlayerRpgField.ABILITY_LOADOUT);

    private RpgCollectionProgressionService() {
    }

    public static Optional<AwardSummary> discoverInventory(ServerPlayer player) {
        return discoverInventory(player, false);
    }

    public static Optional<AwardSummary> discoverInventoryForTests(ServerPlayer player) {
        return discoverInventory(player, true);
    }

    private static Optional<AwardSummary> discoverInventory(ServerPlayer player, boolean allowFakePlayer) {
        Optional<RpgCollectionProfileDefinition> profile = profileFor(player, allowFakePlayer);
        if (profile.isEmpty()) {
            return Optional.empty();
        }
        // putIfAbsent keyed by discovery id removes duplicates and keeps slot order, so two stacks
        // that map to one discovery yield a single candidate and a single reward.
        Map<ResourceLocation, RpgCollectionProfileDefinition.Discovery> candidates = new LinkedHashMap<>();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                profile.get().discoveryForItem(itemId(stack))
                        .ifPresent(discovery -> candidates.putIfAbsent(discovery.id(), discovery));
            }
        }
        return awardDiscoveries(player, List.copyOf(candidates.values()));
    }

    public static Optional<AwardSummary> discoverStack(ServerPlayer player, ItemStack stack) {
        // This path always passes false, so fake players never discover through it.
        Optional<RpgCollectionProfileDefinition> profile = profileFor(player, false);
        if (profile.isEmpty()) {
            return Optional.empty();
        }
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        return profile.get().discoveryForItem(itemId(stack))
                .flatMap(discovery -> awardDiscoveries(player, List.of(discovery)));
    }

    public static Optional<AwardSummary> recordMastery(
            ServerPlayer player,
            RpgCollectionProfileDefinition.MasteryType type,
            long amount
    ) {
        return recordMastery(player, type, amount, false);
    }

    public static Optional<AwardSummary> recordMasteryForTests(
            ServerPlayer player,
            RpgCollectionProfileDefinition.MasteryType type,
            long amount
    ) {
        return recordMastery(player, type, amount, true);
    }

    private static Optional<AwardSummary> recordMastery(
            ServerPlayer player,
            RpgCollectionProfileDefinition.MasteryType type,
            long amount,
            boolean allowFakePlayer
    ) {
        // Zero or negative amounts throw rather than return empty.
        if (amount <= 0L) {
            throw new IllegalArgumentException("amount must be positive");
        }
        Optional<RpgCollectionProfileDefinition.Mastery> mastery =
                profileFor(player, allowFakePlayer).flatMap(profile -> profile.mastery(type));
        if (mastery.isEmpty()) {
            return Optional.empty();
        }
        // The one-element arrays exist because the lambda can only capture effectively final
        // locals, and the results must be readable after the sync call.
        RpgExperienceService.DataMutationResult[] xpMutation = new RpgExperienceService.DataMutationResult[1];
        long[] resultingCount = new long[1];
        long[] requestedExperience = new long[1];
        boolean changed = PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            // Returning false means mutateAndSyncIfChanged reports no change, and the method then
            // returns empty.
            if (!data.hasSelectedClass()) {
                return false;
            }
            long previous = data.gatheringCount(mastery.get().id());
            // Gathering counts are capped at one billion
            long available = PlayerRpgDataLimits.MAX_GATHERING_COUNT - previous;
            // Comparing amount against the remaining headroom keeps previous + amount from
            // overflowing. Example: with the cap at C and previous at C-3, an amount of 5 gives
            // exactly C, while an amount of 2 gives C-1.
            long next = amount >= available
                    ? PlayerRpgDataLimits.MAX_GATHERING_COUNT
                    : previous + amount;
            // A count already at the cap yields next == previous, so no experience is paid and the
            // result is empty.
            if (next == previous || !data.setGatheringCount(mastery.get().id(), next)) {
                return false;
            }
            resultingCount[0] = next;
            // The larger of the recorded payment and the legacy milestone payment is taken as
            // already paid, so experience earned through milestones is not paid a second time.
            long paid = Math.max(
                    data.gatheringExperiencePaid(mastery.get().id()),
                    mastery.get().legacyExperiencePaid(data.gatheringMilestones()));
            long targetPaid = mastery.get().targetExperiencePaid(next);
            // Example: with 100 already paid and a target of 150, the request is 50 XP; with a
            // target of 80, the request is 0.
            requestedExperience[0] = Math.max(0L, targetPaid - paid);
            // The stored payment never decreases, because it becomes the larger of paid and
            // target.
            if (!data.setGatheringExperiencePaid(mastery.get().id(), Math.max(paid, targetPaid))) {
                return false;
            }
            // The count still changes when no experience is due; in that case xpMutation stays
            // null.
            if (requestedExperience[0] > 0L) {
                xpMutation[0] = RpgExperienceService.mutateData(
                        data,
                        requestedExperience[0],
                        RpgExperienceSources.COLLECTION);
            }
            return true;
        }, MASTERY_FIELDS);
        if (!changed) {
            return Optional.empty();
        }
        long requested = requestedExperience[0];
        // A null xpMutation means no experience was requested, so the applied amount is 0.
        long applied = xpMutation[0] == null ? 0L : xpMutation[0].award().appliedExperience();
        log(player, "mastery/" + type.serializedName(), amount, requested, applied);
        // Here entries is the recorded amount and count is the new gathering total.
        return Optional.of(new AwardSummary(amount, requested, applied, resultingCount[0]));
    }

    public static Optional<RpgCollectionProfileDefinition> profile() {
        return RpgDefinitionRegistry.instance().findCollectionProfile(STANDARD_PROFILE_ID);
    }

    private static Optional<AwardSummary> awardDiscoveries(
            ServerPlayer player,
            List<RpgCollectionProfileDefinition.Discovery> candidates
    ) {
        if (candidates.isEmpty()) {
            return Optional.empty();
        }
        List<RpgCollectionProfileDefinition.Discovery> awarded = new ArrayList<>();
        RpgExperienceService.DataMutationResult[] xpMutation = new RpgExperienceService.DataMutationResult[1];
        boolean changed = PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            if (!data.hasSelectedClass()) {
                return false;
            }
            for (RpgCollectionProfileDefinition.Discovery discovery : candidates) {
                // Only ids that recordCollectionDiscovery reports as new are collected, so known
                // discoveries add no reward.
                if (data.recordCollectionDiscovery(discovery.id())) {
                    awarded.add(discovery);
                }
            }
            long reward = awarded.stream().mapToLong(RpgCollectionProfileDefinition.Discovery::experience).sum();
            // When the new discoveries are worth 0 XP in total, the lambda reports no change, and
            // no message or summary follows.
            if (reward <= 0L) {
                return false;
            }
            xpMutation[0] = RpgExperienceService.mutateData(data, reward, RpgExperienceSources.COLLECTION);
            return true;
        }, DISCOVERY_FIELDS);
        if (!changed) {
            return Optional.empty();
        }
        // This recomputes the same sum as reward inside the lambda, for the log line and the
        // summary.
        long requested = awarded.stream()
                .mapToLong(RpgCollectionProfileDefinition.Discovery::experience)
                .sum();
        // Reaching this line means the lambda returned true, and that path always sets xpMutation,
        // so no null check is needed.
        long applied = xpMutation[0].award().appliedExperience();
        // The player is told how many discoveries were made and how much experience was actually
        // applied, which may be less than requested.
        player.m_213846_(Component.m_237110_(
                "message.marshals_charge.collection.discovery",
                awarded.size(),
                applied));
        log(player, "discovery", awarded.size(), requested, applied);
        return Optional.of(new AwardSummary(awarded.size(), requested, applied, 0L));
    }

    private static Optional<RpgCollectionProfileDefinition> profileFor(ServerPlayer player, boolean allowFakePlayer) {
        Objects.requireNonNull(player, "player");
        return player.m_7500_() || player.m_5833_()
                || (!allowFakePlayer && player instanceof FakePlayer)
                ? Optional.empty()
                : profile();
    }

    private static ResourceLocation itemId(ItemStack stack) {
        // An item with no registry key makes this throw instead of returning null.
        return Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    private static void log(
            ServerPlayer player,
            String kind,
            long entries,
            long requested,
            long applied
    ) {
        MarshalsCharge.LOGGER.debug(
                "Collection progression {} player={} entries={} requestedXp={} appliedXp={}",
                kind,
                player.m_6302_(),
                entries,
                requested,
                applied);
    }

    /**
     * entries holds the mastery amount or the discovery count; count holds the resulting gathering
     * total for mastery, or 0 for discoveries.
     */
    public record AwardSummary(
            long entries,
            long requestedExperience,
            long appliedExperience,
            long count
    ) {
    }
}
