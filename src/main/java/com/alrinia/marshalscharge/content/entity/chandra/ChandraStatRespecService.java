/*
 * Resets a player's allocated stat points to their class's starting stats in exchange for
 * emeralds, and moves the points spent above those starting values back into the unspent pool.
 * respec reads the player's RPG capability and class definition, and asks calculate for a result
 * without changing anything. It then takes the emeralds, writes the new allocations and unspent
 * points through PlayerRpgSyncService, and re-applies attribute modifiers. Every exit from respec
 * goes through report, which sends a translated message for the status and returns the same
 * result.
 */
package com.alrinia.marshalscharge.content.entity.chandra;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Applies Chandra's statistic reset for a player's allocated stat points. */
public final class ChandraStatRespecService {
  /** Earned level-point threshold that unlocks Chandra's respec feature. */
  public static final int UNLOCKED_AT_LEVEL_POINTS = 10;
  /** Emerald cost deducted when respeccing is unlocked and affordable. */
  public static final int EMERALD_COST = 5;

  private ChandraStatRespecService() {}

  /** Returns whether {@code player} has unlocked the respec, without changing any state. */
  public static boolean isUnlocked(final ServerPlayer player) {
    Objects.requireNonNull(player, "player");
    // A player without the capability counts as locked rather than causing an error.
    return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
        .map(ChandraStatRespecService::isUnlocked)
        .orElse(false);
  }

  /** Server-side entry point that performs a respec for {@code player} and reports the outcome. */
  public static RespecResult respec(final ServerPlayer player) {
    Objects.requireNonNull(player, "player");
    final var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
    // A missing capability is rejected before any class lookup or charge.
    if (data == null) {
      return report(player, RespecResult.rejected(RespecStatus.CAPABILITY_UNAVAILABLE));
    }
    // The class's starting stats are the floor each stat is reset to, and an unknown class ID is
    // rejected as CLASS_UNAVAILABLE.
    final var startingStats = RpgDefinitionRegistry.instance().findClass(data.classId())
        .map(RpgClassDefinition::startingStats)
        .orElse(null);
    if (startingStats == null) {
      return report(player, RespecResult.rejected(RespecStatus.CLASS_UNAVAILABLE));
    }
    // The emerald count passed here is only a pre-check, and consumeEmeralds counts again before
    // removing anything.
    final var result = calculate(
        data,
        startingStats,
        player.m_150109_().m_18947_(Items.f_42616_));
    if (!result.applied()) {
      return report(player, result);
    }
    // Emeralds are taken before the stat write so that the branch below can hand them back if the
    // write does not happen.
    if (!consumeEmeralds(player, EMERALD_COST)) {
      return report(player, RespecResult.rejected(RespecStatus.INSUFFICIENT_EMERALDS));
    }
    final boolean mutated = PlayerRpgSyncService.mutateAndSync(
        player,
        target -> {
          // The key set is copied first so the map is not changed while it is being iterated.
          // Every existing allocation is zeroed, so stats missing from the starting set end at 0,
          // and then the starting values are written over them.
          new ArrayList<>(target.allocatedStats().keySet())
              .forEach(statId -> target.setAllocatedStat(statId, 0));
          result.resetAllocations().forEach(target::setAllocatedStat);
          target.setUnspentStatPoints(result.newUnspentPoints());
        },
        EnumSet.of(PlayerRpgField.UNSPENT_STAT_POINTS, PlayerRpgField.ALLOCATED_STATS));
    if (!mutated) {
      // Gives back the EMERALD_COST items taken above and reports the failed mutation as
      // CAPABILITY_UNAVAILABLE.
      player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, EMERALD_COST));
      return report(player, RespecResult.rejected(RespecStatus.CAPABILITY_UNAVAILABLE));
    }
    // Attribute presentation changes only after the stat changes have been committed.
    player.f_36095_.m_38946_();
    PlayerRpgStatService.applyAttributeModifiers(player);
    return report(player, result);
  }

  /** Returns whether {@code data} has met Chandra's unlock requirement. */
  static boolean isUnlocked(final PlayerRpgData data) {
    // Unlock depends on the level points awarded, not on the unspent ones, so spending points
    // never locks it again; 10 awarded unlocks it, 9 does not.
    return Objects.requireNonNull(data, "data").levelStatPointsAwarded()
        >= UNLOCKED_AT_LEVEL_POINTS;
  }

  /** Calculates a deterministic full-reset result without mutating player state. */
  static RespecResult calculate(
      final PlayerRpgData data,
      final Map<ResourceLocation, Integer> startingStats,
      final int emeraldCount) {
    Objects.requireNonNull(data, "data");
    Objects.requireNonNull(startingStats, "startingStats");
    if (!isUnlocked(data)) {
      return RespecResult.rejected(RespecStatus.LOCKED);
    }
    final Map<ResourceLocation, Integer> resetAllocations = new LinkedHashMap<>();
    // Only positive starting values are kept, so stats with null or non-positive starting values
    // reset to 0.
    startingStats.forEach((statId, points) -> {
      if (points != null && points > 0) {
        resetAllocations.put(Objects.requireNonNull(statId, "starting stat ID"), points);
      }
    });
    // Sums, for each allocated stat, only the points above its starting value. For example,
    // allocations {a 8, b 2} with starting stats {a 3, b 4} give 5 + 0 = 5.
    final long removedAllocationTotal = data.allocatedStats().entrySet().stream()
        .mapToLong(entry -> Math.max(0, entry.getValue()
            - startingStats.getOrDefault(entry.getKey(), 0)))
        .sum();
    // Spent level points are those awarded minus those unspent, floored at 0. The refund is capped
    // by this amount: with 12 awarded and 4 unspent the cap is 8, so removing 5 refunds 5 and
    // removing 10 refunds 8.
    final int committedLevelPoints = Math.max(
        0, data.levelStatPointsAwarded() - data.unspentStatPoints());
    final int refundedPoints = (int) Math.min(removedAllocationTotal, committedLevelPoints);
    // This is checked before the emerald count, so a player with nothing to reset gets
    // NOTHING_TO_RESET even if they cannot pay.
    if (refundedPoints <= 0) {
      return RespecResult.rejected(RespecStatus.NOTHING_TO_RESET);
    }
    if (emeraldCount < EMERALD_COST) {
      return RespecResult.rejected(RespecStatus.INSUFFICIENT_EMERALDS);
    }
    // The sum is added as a long and then clamped to MAX_UNSPENT_STAT_POINTS before narrowing
    // back to int.
    final int newUnspentPoints =
        (int) Math.min(PlayerRpgDataLimits.MAX_UNSPENT_STAT_POINTS,
            (long) data.unspentStatPoints() + refundedPoints);
    // refundedPoints is what the player is told, even when newUnspentPoints was clamped lower.
    return new RespecResult(
        RespecStatus.APPLIED,
        refundedPoints,
        newUnspentPoints,
        Map.copyOf(resetAllocations));
  }

  /**
   * Takes emeralds slot by slot in inventory order, as many from each stack as are still needed,
   * and changes nothing if the total held is below amount. For example, stacks of 2 and 4 with
   * amount 5 give up 2 and then 3.
   */
  private static boolean consumeEmeralds(final ServerPlayer player, final int amount) {
    if (player.m_150109_().m_18947_(Items.f_42616_) < amount) {
      return false;
    }
    int remaining = amount;
    for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
      final var stack = player.m_150109_().m_8020_(slot);
      if (!stack.m_150930_(Items.f_42616_)) {
        continue;
      }
      final int consumed = Math.min(remaining, stack.m_41613_());
      stack.m_41774_(consumed);
      remaining -= consumed;
    }
    player.m_150109_().m_6596_();
    return remaining == 0;
  }

  /**
   * Only APPLIED passes refundedPoints as a format argument. The switch expression must cover
   * every RespecStatus, so a new status needs a case here or the code will not compile.
   */
  private static RespecResult report(final ServerPlayer player, final RespecResult result) {
    final String key = switch (result.status()) {
      case APPLIED -> "message.marshals_charge.chandra.respec.success";
      case LOCKED -> "message.marshals_charge.chandra.respec.locked";
      case NOTHING_TO_RESET -> "message.marshals_charge.chandra.respec.nothing_to_reset";
      case INSUFFICIENT_EMERALDS -> "message.marshals_charge.chandra.respec.insufficient_emeralds";
      case CLASS_UNAVAILABLE -> "message.marshals_charge.chandra.respec.class_unavailable";
      case CAPABILITY_UNAVAILABLE -> "message.marshals_charge.chandra.respec.unavailable";
    };
    player.m_213846_(result.applied()
        ? Component.m_237110_(key, result.refundedPoints())
        : Component.m_237115_(key));
    return result;
  }

  /** Outcomes of a respec request. */
  public enum RespecStatus {
    APPLIED,
    LOCKED,
    NOTHING_TO_RESET,
    INSUFFICIENT_EMERALDS,
    CLASS_UNAVAILABLE,
    /**
     * Used both when the capability is missing and when the sync mutation fails.
     */
    CAPABILITY_UNAVAILABLE
  }

  /** Deterministic result of calculating or applying one reset request. */
  public record RespecResult(
      RespecStatus status,
      int refundedPoints,
      int newUnspentPoints,
      Map<ResourceLocation, Integer> resetAllocations) {
    /** Creates an immutable result carrying every derived total. */
    public RespecResult {
      status = Objects.requireNonNull(status, "status");
      // Map.copyOf makes the map unmodifiable and throws on null keys or values.
      resetAllocations = Map.copyOf(Objects.requireNonNull(resetAllocations, "resetAllocations"));
    }

    /** Returns whether this result represents an applied reset. */
    public boolean applied() {
      return status == RespecStatus.APPLIED;
    }

    /**
     * Rejections carry zero totals and an empty map, so callers must check applied() before using
     * the totals.
     */
    private static RespecResult rejected(final RespecStatus status) {
      return new RespecResult(status, 0, 0, Map.of());
    }
  }
}
