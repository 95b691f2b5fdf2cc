/*
 * Lowers merchant offer prices for a player whose class grants an unlocked passive trade-discount
 * ability, and keeps one session per player UUID in a static map so every touched offer can later
 * be put back. apply first restores any earlier session for that player, resolves the discount
 * through discountFor, shifts each offer's special price and records the prior value. restore,
 * restoreAllFor and clearAll remove sessions and write the recorded values back. The map is a
 * plain HashMap with no locking.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.ResolvedRpgAbilityMetadata;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Temporarily lowers the prices of the offers in an open MerchantMenu, then restores every changed
 * offer. Stock is untouched and a discounted price never drops below the configured minimum price.
 */
public final class TradeDiscountService {
    /**
     * Holds at most one session per player, and a new apply replaces it only after the old one has
     * been restored.
     */
    private static final Map<UUID, DiscountSession> ACTIVE_SESSIONS = new HashMap<>();
    private TradeDiscountService() {}

    public static boolean apply(ServerPlayer player, MerchantMenu menu) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(menu, "menu");
        // Undoes any earlier session first, so discounts never stack on offers already lowered by
        // a previous apply.
        restore(player.m_20148_(), null);
        var discount = discountFor(player).orElse(null);
        if (discount == null) return false;
        List<OfferAdjustment> adjustments = new ArrayList<>();
        for (MerchantOffer offer : menu.m_40075_()) {
            int originalSpecialPrice = offer.m_45377_();
            int adjustedPrice = offer.m_45358_().m_41613_();
            // Offers whose adjusted price is below one are skipped and not recorded, so they are
            // neither changed nor restored.
            if (adjustedPrice < 1) continue;
            int discountedPrice = discountedPrice(adjustedPrice, discount.fraction(), discount.minimumPrice());
            adjustments.add(new OfferAdjustment(offer, originalSpecialPrice));
            // The special price moves by the gap between the discounted and adjusted price. With
            // an original special price of 0, adjusted price 10 and discounted price 7, it becomes
            // 0 + 7 - 10 = -3. An offer is recorded even when that gap is zero.
            offer.m_45359_(originalSpecialPrice + discountedPrice - adjustedPrice);
        }
        // When nothing was changed, no session is stored and the caller gets false.
        if (adjustments.isEmpty()) return false;
        ACTIVE_SESSIONS.put(player.m_20148_(), new DiscountSession(menu, List.copyOf(adjustments)));
        return true;
    }

    /**
     * Restores only when the stored session belongs to this exact menu instance; a session for
     * another menu is left in place and false is returned.
     */
    public static boolean restore(ServerPlayer player, AbstractContainerMenu menu) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(menu, "menu");
        return restore(player.m_20148_(), menu);
    }

    /**
     * Restores the player's session whatever menu it was made for.
     */
    public static boolean restoreAllFor(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        return restore(player.m_20148_(), null);
    }

    public static void clearAll() {
        // The sessions are copied and the map cleared before restoring, so the loop works from a
        // snapshot and the map is already empty when it finishes.
        List<DiscountSession> sessions = List.copyOf(ACTIVE_SESSIONS.values());
        ACTIVE_SESSIONS.clear();
        sessions.forEach(TradeDiscountService::restoreSession);
    }

    /**
     * Reduces by the fraction, rounds down, then clamps between minimumPrice and the adjusted
     * price. For 10 at fraction 0.25, floor(7.5) = 7; with minimumPrice 8 the result is 8; a
     * minimumPrice of 12 is capped back to 10, so the result never exceeds the input.
     */
    static int discountedPrice(int adjustedPrice, double fraction, int minimumPrice) {
        if (adjustedPrice < 1) throw new IllegalArgumentException("adjustedPrice must be positive");
        if (!Double.isFinite(fraction) || fraction <= 0.0D || fraction > 1.0D) {
            throw new IllegalArgumentException("fraction must be finite and greater than zero through one");
        }
        if (minimumPrice < 1) throw new IllegalArgumentException("minimumPrice must be positive");
        int reduced = (int) Math.floor(adjustedPrice * (1.0D - fraction));
        return Math.min(adjustedPrice, Math.max(minimumPrice, reduced));
    }

    /**
     * Returns the first ability in the class's abilityIds order that is unlocked, has a
     * class-specific unlock level no higher than the player's level, is passive, has a registered
     * behaviour and carries a trade discount. Any missing player, class or ability data yields
     * empty.
     */
    private static Optional<RpgAbilityDefinition.TradeDiscount> discountFor(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || LegacyDacCompatibility.hasConflictingClass(player)) return Optional.empty();
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        if (data == null || !data.hasSelectedClass()) return Optional.empty();
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition classDefinition = registry.findClass(data.classId()).orElse(null);
        if (classDefinition == null) return Optional.empty();
        for (ResourceLocation abilityId : classDefinition.abilityIds()) {
            if (!data.unlockedAbilities().contains(abilityId)) continue;
            ResolvedRpgAbilityMetadata metadata = registry.resolveAbilityForClass(data.classId(), abilityId).orElse(null);
            if (metadata == null || metadata.unlockLevel() > data.level()) continue;
            var ability = metadata.ability();
            if (ability.activation().mode() == RpgAbilityDefinition.ActivationMode.PASSIVE
                    && RpgAbilityBehaviorRegistry.find(ability.behaviorId()).isPresent()
                    && ability.tradeDiscount().isPresent()) return ability.tradeDiscount();
        }
        return Optional.empty();
    }

    /**
     * A null expectedMenu matches any session; menus are compared by identity.
     */
    private static boolean restore(UUID playerId, AbstractContainerMenu expectedMenu) {
        DiscountSession session = ACTIVE_SESSIONS.get(playerId);
        if (session == null || (expectedMenu != null && session.menu() != expectedMenu)) return false;
        ACTIVE_SESSIONS.remove(playerId);
        restoreSession(session);
        return true;
    }

    /**
     * Writes back each recorded special price; offers absent from the list keep their current
     * values.
     */
    private static void restoreSession(DiscountSession session) {
        session.adjustments().forEach(adjustment -> adjustment.offer().m_45359_(adjustment.originalSpecialPrice()));
    }

    private record DiscountSession(MerchantMenu menu, List<OfferAdjustment> adjustments) {}
    private record OfferAdjustment(MerchantOffer offer, int originalSpecialPrice) {}
}
