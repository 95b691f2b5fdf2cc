/*
 * Builds Dordrict's per-player shop from the day's four stock items and records each purchase in
 * the player's RPG data, so daily limits persist when the shop is reopened. open builds its offers
 * through buildDailyOffers, which asks DordrictTradePolicy for the day's items and replays the
 * player's recorded purchases onto fresh offers. recordTrade checks a trade against the same
 * policy before counting it, and both paths use currentDay so they agree on which day a trade
 * belongs to.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds deterministic daily trade stock and persists successful Dordrict sales.
 */
public final class DordrictMerchantService {

    private DordrictMerchantService() {
    }

    /**
     * Returns an empty list when the player lacks RPG data and skips any item the registry cannot
     * resolve, so the result can hold fewer than four offers. Each offer takes INPUT_COUNT of the
     * item for EMERALD_COUNT of Items.f_42616_, with at most MAX_USES_PER_OFFER uses.
     */
    public static MerchantOffers buildDailyOffers(DordrictEntity dordrict, ServerPlayer player) {
        final PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        if (data == null) {
            MarshalsCharge.LOGGER.error("Cannot build Dordrict stock without player RPG data");
            return new MerchantOffers();
        }

        final long day = currentDay(dordrict);
        // Seeded only by the day and the entity UUID's low bits, so every player sees the same
        // four items from the same Dordrict on the same day.
        final DordrictTradePolicy.DailySelection selection =
                DordrictTradePolicy.select(day, dordrict.m_20148_().getLeastSignificantBits());
        final MerchantOffers offers = new MerchantOffers();
        for (ResourceLocation itemId : selection.orderedItems()) {
            final Item item = ForgeRegistries.ITEMS.getValue(itemId);
            if (item == null || item == Items.f_41852_) {
                MarshalsCharge.LOGGER.error("Dordrict's daily pool contains missing item {}", itemId);
                continue;
            }

            final MerchantOffer offer = new MerchantOffer(
                    new ItemStack(item, DordrictTradePolicy.INPUT_COUNT),
                    new ItemStack(Items.f_42616_, DordrictTradePolicy.EMERALD_COUNT),
                    DordrictTradePolicy.MAX_USES_PER_OFFER,
                    0,
                    0.0F
            );
            // Today's stored count for this item is applied with m_45374_ once per use, capped at
            // MAX_USES_PER_OFFER: 7 stored uses applies 5, and 2 stored uses applies 2.
            final int usesToExhaust = Math.min(
                    DordrictTradePolicy.MAX_USES_PER_OFFER,
                    data.dordrictTradeUses(day, itemId)
            );
            for (int index = 0; index < usesToExhaust; index++) {
                offer.m_45374_();
            }
            offers.add(offer);
        }
        return offers;
    }

    /**
     * Refuses when m_7962_ is non-null, and refuses unless exactly four offers were built, so
     * missing RPG data or an unresolved item keeps the shop closed. On success it installs the
     * offers, plays the TRADE_OPEN cue and opens the titled screen.
     */
    public static boolean open(DordrictEntity dordrict, ServerPlayer player) {
        if (dordrict.m_7962_() != null) {
            player.m_213846_(Component.m_237115_("message.marshals_charge.dordrict.busy"));
            return false;
        }

        final MerchantOffers dailyOffers = buildDailyOffers(dordrict, player);
        if (dailyOffers.size() != DordrictTradePolicy.INPUT_COUNT) {
            player.m_213846_(Component.m_237115_("message.marshals_charge.dordrict.shop_unavailable"));
            return false;
        }

        dordrict.m_6255_(dailyOffers);
        dordrict.m_7189_(player);
        DordrictVoiceService.play(player, DordrictVoiceCue.TRADE_OPEN);
        dordrict.m_45301_(
                player,
                Component.m_237115_("screen.marshals_charge.dordrict_shop"),
                0
        );
        // The offers are sent again with f_36096_.f_38840_ only when f_36096_ differs from
        // f_36095_ after m_45301_.
        if (player.f_36096_ != player.f_36095_) {
            player.m_7662_(player.f_36096_.f_38840_, dailyOffers, 0, 0, false, false);
        }
        return true;
    }

    /**
     * Counts a sale only when m_7962_ is this player, the offer is among the entity's current
     * offers, the cost is INPUT_COUNT of an item in today's stock, and the result is EMERALD_COUNT
     * of Items.f_42616_. recordDordrictTrade applies the MAX_USES_PER_OFFER cap, and a successful
     * record is snapshotted through PlayerRpgPersistenceGuard. If recording fails, m_45381_ runs
     * on the offer and false is returned.
     */
    public static boolean recordTrade(DordrictEntity dordrict, ServerPlayer player, MerchantOffer offer) {
        if (dordrict.m_7962_() != player || !dordrict.m_6616_().contains(offer)) {
            return false;
        }

        final ItemStack baseCost = offer.m_45352_();
        if (baseCost.m_41613_() != DordrictTradePolicy.INPUT_COUNT
                || !offer.m_45368_().m_150930_(Items.f_42616_)
                || offer.m_45368_().m_41613_() != DordrictTradePolicy.EMERALD_COUNT) {
            return false;
        }

        // Today's stock is recomputed instead of trusting the offer, so an offer built on an
        // earlier day fails once the day changes.
        final ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(baseCost.m_41720_());
        if (itemId == null || !isDailyItem(dordrict, itemId)) {
            return false;
        }

        final long day = currentDay(dordrict);
        final boolean recorded = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> {
                    if (!data.recordDordrictTrade(day, itemId, DordrictTradePolicy.MAX_USES_PER_OFFER)) {
                        return false;
                    }
                    PlayerRpgPersistenceGuard.snapshot(player, data);
                    return true;
                })
                .orElse(false);
        if (!recorded) {
            offer.m_45381_();
            return false;
        }

        offer.m_45374_();
        return true;
    }

    /**
     * floorDiv by 24,000 keeps day numbers consistent for negative values: 47,999 gives day 1,
     * 48,000 gives day 2, and -1 gives day -1 rather than 0.
     */
    static long currentDay(DordrictEntity dordrict) {
        return Math.floorDiv(dordrict.m_9236_().m_46468_(), 24_000L);
    }

    /**
     * Relies on select being deterministic, so it reproduces the same four ids that
     * buildDailyOffers used for this day.
     */
    private static boolean isDailyItem(DordrictEntity dordrict, ResourceLocation itemId) {
        return DordrictTradePolicy.select(currentDay(dordrict), dordrict.m_20148_().getLeastSignificantBits())
                .orderedItems()
                .contains(itemId);
    }
}
