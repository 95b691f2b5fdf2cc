// Stand-in for Minecraft's Villager: trades generated from VillagerTrades for its profession and level.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.VillagerTradeTable;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData =
            new VillagerData(VillagerType.f_35821_, VillagerProfession.NONE, VillagerData.MIN_VILLAGER_LEVEL);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** setVillagerData */
    public void m_34375_(VillagerData data) {
        this.villagerData = data;
    }

    /** updateTrades: two distinct random trades of the profession's current level from the game's table. */
    @Override
    protected void m_7604_() {
        List<VillagerTradeTable.Trade> trades = new ArrayList<>(
                VillagerTradeTable.trades(villagerData.profession().name(), villagerData.level()));
        for (int added = 0; added < VillagerTradeTable.TRADES_PER_LEVEL && !trades.isEmpty(); added++) {
            f_35261_.add(trades.remove(m_217043_().m_188503_(trades.size())).toOffer());
        }
    }

    @Override
    protected void m_8058_(MerchantOffer offer) {
        // This stub only adds the offer's experience value. Minecraft's Villager also spawns
        // experience orbs for the player when the offer rewards them, and schedules a level-up
        // once it has enough experience.
        m_6621_(m_7809_() + offer.m_45379_());
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return EntityType.f_20492_.m_20615_(level);
    }
}
