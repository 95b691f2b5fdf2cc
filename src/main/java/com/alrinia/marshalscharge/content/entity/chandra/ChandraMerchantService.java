/*
 * Builds and opens Chandra's per-player daily shop. ChandraTradePolicy picks one of thirteen
 * vanilla professions from the world day and Chandra's UUID. The stock then takes that
 * profession's trades from every level up to the one the player's completed quests unlock, each
 * level generated by a temporary villager. open installs the offers on Chandra, makes the player
 * her trader and opens the menu. If a MerchantMenu appears it sends the offers to it; otherwise it
 * rolls the session back.
 */
package com.alrinia.marshalscharge.content.entity.chandra;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.registries.ForgeRegistries;

public final class ChandraMerchantService {
    /**
     * selectDailyProfession returns an index into this list, so reordering or resizing it changes
     * which profession each Chandra shows on a given day.
     */
    public static final List<VillagerProfession> DAILY_PROFESSIONS = List.of(
            VillagerProfession.f_35586_,
            VillagerProfession.f_35587_,
            VillagerProfession.f_35588_,
            VillagerProfession.f_35589_,
            VillagerProfession.f_35590_,
            VillagerProfession.f_35591_,
            VillagerProfession.f_35592_,
            VillagerProfession.f_35593_,
            VillagerProfession.f_35594_,
            VillagerProfession.f_35595_,
            VillagerProfession.f_35597_,
            VillagerProfession.f_35598_,
            VillagerProfession.f_35599_);

    private ChandraMerchantService() {
    }

    public static MerchantOffers buildDailyOffers(ChandraEntity chandra, ServerPlayer player) {
        // The player's quest completion sets the highest trade level; levels 1 through that level
        // are all included.
        int referenceLevel = ChandraTradePolicy.unlockedTradeLevel(questId -> completed(player, questId));
        // Integer day index from the level's time value, e.g. 50,000 gives day 2; floorDiv rounds
        // negatives down, so -1 gives day -1 rather than 0.
        long day = Math.floorDiv(chandra.m_9236_().m_46468_(), 24_000L);
        int professionIndex = ChandraTradePolicy.selectDailyProfession(
                day,
                chandra.m_20148_().getLeastSignificantBits(),
                DAILY_PROFESSIONS.size());
        VillagerProfession profession = DAILY_PROFESSIONS.get(professionIndex);

        MerchantOffers offers = new MerchantOffers();
        appendCumulativeProfessionOffers(chandra, offers, profession, referenceLevel);
        // Reached when every unlocked level produced nothing, when the level is not a ServerLevel,
        // or when the unlocked level is below 1 and the loop never runs; one fixed offer is added
        // so the menu never opens empty.
        if (offers.isEmpty()) {
            MarshalsCharge.LOGGER.error("Chandra's vanilla profession stock was empty at every unlocked tier; installing emergency stock");
            offers.add(new MerchantOffer(
                    new ItemStack(Items.f_42616_, 1),
                    new ItemStack(Items.f_42406_, 8),
                    16,
                    2,
                    0.05F));
        }
        return offers;
    }

    public static boolean open(ChandraEntity chandra, ServerPlayer player) {
        // When the current trader reopens, their own session is released first, which also closes
        // their open menu; a different trader makes her busy and the call fails.
        if (chandra.m_7962_() == player) {
            chandra.releaseOwnTradingSession(player);
        } else if (chandra.m_7962_() != null) {
            player.m_213846_(Component.m_237115_("message.marshals_charge.chandra.busy"));
            return false;
        }

        // Offers are rebuilt on every opening for this player, so the stock reflects their current
        // quest progress.
        MerchantOffers daily = buildDailyOffers(chandra, player);
        chandra.m_6255_(daily);
        chandra.m_7189_(player);
        chandra.m_45301_(player,
                Component.m_237115_("screen.marshals_charge.chandra_shop"), 0);
        // Any container other than a MerchantMenu after the open call means the menu did not open,
        // so the session is rolled back and false is returned.
        if (!(player.f_36096_ instanceof MerchantMenu)) {
            chandra.releaseOwnTradingSession(player);
            player.m_213846_(Component.m_237115_("message.marshals_charge.chandra.shop_unavailable"));
            MarshalsCharge.LOGGER.warn("Chandra's daily shop failed to establish a merchant menu for {}",
                    player.m_36316_().getName());
            return false;
        }
        // Sends the same offer list to the open menu using its container id.
        player.m_7662_(player.f_36096_.f_38840_, daily, 0, 0, false, false);
        ChandraVoiceService.play(player, ChandraVoiceCue.TRADE_OPEN, chandra.m_217043_());
        MarshalsCharge.LOGGER.info("Opened Chandra's daily shop for {} with {} offer(s)",
                player.m_36316_().getName(), daily.size());
        return true;
    }

    private static void appendCumulativeProfessionOffers(
            ChandraEntity chandra,
            MerchantOffers destination,
            VillagerProfession profession,
            int unlockedLevel) {
        // Works level by level so an empty level only logs a warning and the others are kept;
        // unlockedLevel 3 appends levels 1, 2 and 3 in that order.
        for (int level = 1; level <= unlockedLevel; level++) {
            int before = destination.size();
            appendProfessionLevelOffers(chandra, destination, profession, level);
            if (destination.size() == before) {
                MarshalsCharge.LOGGER.warn("Chandra profession {} produced no level-{} offers; retaining its other unlocked levels",
                        ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession), level);
            }
        }
    }

    private static void appendProfessionLevelOffers(
            ChandraEntity chandra,
            MerchantOffers destination,
            VillagerProfession profession,
            int tradeLevel) {
        // On a non-server level nothing is appended, which leaves every level empty and leads to
        // the fallback offer.
        if (!(chandra.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A throwaway villager generates the vanilla trades for this profession and level.
        Villager source = new Villager(EntityType.f_20492_, serverLevel);
        // The VillagerType is fixed here, so only profession and level vary between calls.
        source.m_34375_(new VillagerData(VillagerType.f_35821_, profession, tradeLevel));
        // The temporary villager's offers are appended in its order; duplicates across levels are
        // not filtered.
        destination.addAll(source.m_6616_());
        // Discarded as soon as its offers are copied; it is not added to the level here.
        source.m_146870_();
    }

    private static boolean completed(ServerPlayer player, ResourceLocation questId) {
        // A missing capability and a missing quest entry both count as not completed; only status
        // COMPLETED returns true.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .map(data -> data.quest(questId)
                        .map(progress -> progress.status() == QuestProgress.Status.COMPLETED)
                        .orElse(false))
                .orElse(false);
    }
}
