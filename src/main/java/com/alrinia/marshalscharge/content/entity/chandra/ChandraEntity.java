/*
 * Chandra is a stationary merchant NPC built on the villager base. Each tick she is held at a
 * stored lodge position, and every 20 ticks her uniform is restored. Right-clicking opens a
 * dialogue rather than the trade screen. Her shop stock is supplied per session by
 * ChandraMerchantService through openShop, which installs offers with m_6255_ before assigning the
 * trader. Voice cues play on interaction, purchase and trade close. Offers are dropped on save and
 * reset on load, so only the home position persists.
 */
package com.alrinia.marshalscharge.content.entity.chandra;

import com.alrinia.marshalscharge.content.entity.NpcHomeStorage;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceService;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public final class ChandraEntity extends AbstractVillager {
    /**
     * Null until setLodgeHome runs or a load finds saved data; while null, holdAtHome does nothing
     * and no home key is written on save.
     */
    private BlockPos lodgeHome;

    public ChandraEntity(EntityType<? extends ChandraEntity> type, Level level) {
        super(type, level);
        m_6593_(Component.m_237115_("entity.marshals_charge.chandra"));
        m_20340_(true);
        m_21530_();
        m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // ModEntities.AttributeEvents builds this once, so these values apply to every Chandra.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22279_, 1.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22277_, 8.0D);
    }

    @Override
    protected void m_8099_() {
        // Only FloatGoal and LookAtPlayerGoal (6.0 range) are installed, so no goal moves her; her
        // position is kept by holdAtHome instead.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    @Override
    public void m_8119_() {
        // These two calls run on every tick, client included, before the superclass tick.
        m_20242_(true);
        m_20334_(0.0D, 0.0D, 0.0D);
        super.m_8119_();
        // Everything below runs only on the server.
        if (m_9236_().f_46443_) {
            return;
        }
        // Every 20 ticks the uniform is restored and the trading session is checked.
        if (f_19797_ % 20 == 0) {
            ensureUniform();
            Player tradingPlayer = m_7962_();
            if (tradingPlayer != null) {
                // The session stays valid only while the trader is alive, not removed, within the
                // 64.0 distance limit, and still has a MerchantMenu open. Otherwise m_7189_(null)
                // ends it, which goes through the override below and plays the TRADE_CLOSE cue.
                boolean validSession = tradingPlayer.m_6084_()
                        && !tradingPlayer.m_213877_()
                        && !(tradingPlayer.m_20280_(this) > 64.0D)
                        && tradingPlayer.f_36096_ instanceof MerchantMenu;
                if (!validSession) {
                    m_7189_(null);
                }
            }
        }
        // Runs on every server tick, unlike the 20-tick checks above.
        holdAtHome();
    }

    public void setLodgeHome(BlockPos home) {
        this.lodgeHome = home.m_7949_();
    }

    public Optional<BlockPos> getLodgeHome() {
        return Optional.ofNullable(lodgeHome);
    }

    /**
     * Public so the outfit can be forced from outside the tick; the tick itself calls this every
     * 20 ticks.
     */
    public void ensureUniform() {
        equipIfNeeded(EquipmentSlot.HEAD, ModItems.CHANDRA_HEADPIECE.get());
        equipIfNeeded(EquipmentSlot.CHEST, ModItems.CHANDRA_CHESTPIECE.get());
        equipIfNeeded(EquipmentSlot.LEGS, ModItems.CHANDRA_LEGGINGS.get());
        equipIfNeeded(EquipmentSlot.FEET, ModItems.CHANDRA_BOOTS.get());
    }

    private void equipIfNeeded(EquipmentSlot slot, Item uniformPiece) {
        // A slot is replaced only when its stack is not already the expected item, so a correct
        // piece keeps its existing stack; the m_21409_ call with 0.0F runs for every slot either
        // way.
        if (!m_6844_(slot).m_150930_(uniformPiece)) {
            m_8061_(slot, new ItemStack(uniformPiece));
        }
        m_21409_(slot, 0.0F);
    }

    private void holdAtHome() {
        if (lodgeHome == null) {
            return;
        }
        // Targets the centre of the home block; for example, home (10, 64, -3) gives (10.5, 64.5,
        // -2.5).
        double x = lodgeHome.m_123341_() + 0.5D;
        double y = lodgeHome.m_123342_() + 0.5D;
        double z = lodgeHome.m_123343_() + 0.5D;
        // She is moved only when the m_20275_ result exceeds 0.0025, so a tick where she already
        // sits at the point does no move.
        if (m_20275_(x, y, z) > 0.0025D) {
            m_6021_(x, y, z);
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand interactions pass, so a single click is handled once, on the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Closes any shop this player already had open with her before the dialogue opens.
            // Because this uses the superclass setter, no TRADE_CLOSE cue plays ahead of the
            // INTERACTION cue.
            releaseOwnTradingSession(serverPlayer);
            ChandraVoiceService.play(serverPlayer, ChandraVoiceCue.INTERACTION, m_217043_());
            // The root dialogue shown depends on whether the player has unlocked stat respec.
            DialogueChoiceService.open(serverPlayer, this,
                    ChandraStatRespecService.isUnlocked(serverPlayer)
                    ? DialogueChoiceCatalog.CHANDRA_ROOT_WITH_RESPEC
                    : DialogueChoiceCatalog.CHANDRA_ROOT);
        }
        // The result depends only on the side flag; the server did the actual work above.
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Removes the "Offers" key the superclass just wrote, so shop stock is never saved;
        // m_7378_ likewise resets offers to an empty list on load.
        tag.m_128473_("Offers");
        if (lodgeHome != null) {
            NpcHomeStorage.write(tag, lodgeHome);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_35261_ = new MerchantOffers();
        // "ChandraHome" is the prefix for older saves with separate X, Y and Z keys; if no home
        // data is found she is left unanchored.
        lodgeHome = NpcHomeStorage.read(tag, "ChandraHome").orElse(null);
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    protected void m_7604_() {
        // Offers come from ChandraMerchantService's daily shop, not villager trade generation.
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        // Null is rejected; ChandraMerchantService.open calls this with a freshly built daily list
        // before it assigns the trader.
        this.f_35261_ = Objects.requireNonNull(offers, "offers");
    }

    @Override
    protected void m_8058_(MerchantOffer offer) {
        // Trades grant no villager XP.
    }

    /**
     * Busy, reopen and failure handling all live in ChandraMerchantService.open.
     */
    public boolean openShop(ServerPlayer player) {
        return ChandraMerchantService.open(this, player);
    }

    /**
     * Only the current trader can be released; for anyone else this returns false and changes
     * nothing.
     */
    public boolean releaseOwnTradingSession(ServerPlayer player) {
        if (m_7962_() != player) {
            return false;
        }

        // Calls the superclass directly so the TRADE_CLOSE cue in the override below does not
        // play.
        super.m_7189_(null);
        // Closes the player's container only when something other than their own inventory menu is
        // open.
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        return true;
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        super.m_6996_(offer);
        // The PURCHASE cue goes only to a server-side trader present when the offer is used.
        if (!m_9236_().f_46443_ && m_7962_() instanceof ServerPlayer player) {
            ChandraVoiceService.play(player, ChandraVoiceCue.PURCHASE, m_217043_());
        }
    }

    @Override
    public void m_7189_(Player player) {
        // Read before super changes it, because the previous trader can no longer be read
        // afterwards.
        Player previousTrader = m_7962_();
        super.m_7189_(player);
        // Only clearing the trader to null, with a server-side previous trader, plays the close
        // cue; switching straight to another player plays nothing.
        if (!m_9236_().f_46443_ && player == null && previousTrader instanceof ServerPlayer serverPlayer) {
            ChandraVoiceService.play(serverPlayer, ChandraVoiceCue.TRADE_CLOSE, m_217043_());
        }
    }
}
