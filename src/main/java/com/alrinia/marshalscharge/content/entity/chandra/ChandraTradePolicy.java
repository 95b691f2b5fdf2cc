package com.alrinia.marshalscharge.content.entity.chandra;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Side-neutral eligibility rules for Chandra's level-gated trade entries. */
public final class ChandraTradePolicy {
  /** Level granted before any armor objective is complete. */
  public static final int BASE_TRADE_LEVEL = 2;
  /** Level granted by completing either iron-armor objective. */
  public static final int IRON_ARMOR_TRADE_LEVEL = 3;
  /** Level granted by completing either diamond-armor objective. */
  public static final int DIAMOND_ARMOR_TRADE_LEVEL = 4;
  /** Level granted by completing either netherite-armor objective. */
  public static final int NETHERITE_ARMOR_TRADE_LEVEL = 5;

  /**
   * Each set pairs one objective per class. Completing either one unlocks the level.
   */
  static final Set<ResourceLocation> IRON_ARMOR_QUESTS = Set.of(
      id("marshal/stride_armor"), id("rogue/iron_armor"));
  static final Set<ResourceLocation> DIAMOND_ARMOR_QUESTS = Set.of(
      id("marshal/order_armor"), id("rogue/diamond_armor"));
  static final Set<ResourceLocation> NETHERITE_ARMOR_QUESTS = Set.of(
      id("marshal/regal_armor"), id("rogue/netherite_armor"));

  private static final long DAILY_SEED_MULTIPLIER = 341873128712L;

  private ChandraTradePolicy() {}

  /**
   * Resolves the highest unlocked level from the caller's completed-quest view.
   *
   * @param questCompleted tells whether a given objective has been completed
   * @return the highest satisfied armor level, or the base level if none is satisfied
   */
  public static int unlockedTradeLevel(final Predicate<ResourceLocation> questCompleted) {
    Objects.requireNonNull(questCompleted, "questCompleted");
    // The highest tier is checked first, so completing both the iron and netherite objectives
    // yields level 5, not 3.
    if (NETHERITE_ARMOR_QUESTS.stream().anyMatch(questCompleted)) {
      return NETHERITE_ARMOR_TRADE_LEVEL;
    }
    if (DIAMOND_ARMOR_QUESTS.stream().anyMatch(questCompleted)) {
      return DIAMOND_ARMOR_TRADE_LEVEL;
    }
    if (IRON_ARMOR_QUESTS.stream().anyMatch(questCompleted)) {
      return IRON_ARMOR_TRADE_LEVEL;
    }
    return BASE_TRADE_LEVEL;
  }

  /**
   * Selects a stable profession slot for a game day and Chandra identity.
   *
   * @param gameDay game day number
   * @param chandraUuidLeastBits least significant 64 bits of the Chandra UUID
   * @param professionCount positive catalog size
   * @return inclusive zero-based profession index
   */
  public static int selectDailyProfession(
      final long gameDay,
      final long chandraUuidLeastBits,
      final int professionCount) {
    // A count below 1 is rejected, since floorMod by zero would throw.
    if (professionCount < 1) {
      throw new IllegalArgumentException("professionCount must be positive");
    }
    // Long overflow in this product wraps in a deterministic way, so the same day and UUID always
    // give the same index.
    final long seed = gameDay * DAILY_SEED_MULTIPLIER + chandraUuidLeastBits;
    // Folds the high 32 bits into the low ones so the day and UUID both affect the index. floorMod
    // keeps the result in [0, professionCount) even when the folded int is negative. A count of 1
    // always gives 0.
    return Math.floorMod((int) (seed ^ (seed >>> Integer.SIZE)), professionCount);
  }

  private static ResourceLocation id(final String path) {
    return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
  }
}
