/*
 * Runs a stationary guard NPC on top of PathfinderMob. Each AI step counts down an attack
 * cooldown. When no target is held, it searches every tenth tick for a live Enemy near it and
 * drops targets that die or leave the squared range. It strikes when the cooldown is zero and the
 * m_148306_ check passes. Each tick where f_46443_ is false, it restores the uniform every 20
 * ticks and pulls the entity back to its lodge home. Main-hand clicks go to
 * ThargusInteractionService, and the home is saved and loaded through NpcHomeStorage.
 */
package com.alrinia.marshalscharge.content.entity.thargus;

import com.alrinia.marshalscharge.content.entity.NpcHomeStorage;
import com.alrinia.marshalscharge.content.item.ModItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Marshal's guide NPC. He stays at his lodge home, attacks nearby hostile
 * mobs, strikes back if hurt, and never despawns.
 */
public final class ThargusEntity extends PathfinderMob {

    /**
     * Compared with the m_20280_ result, so 6.0 * 6.0 = 36 is the 6-block reach in the squared
     * units the name states; a target 7 away gives 49 > 36 and is dropped.
     */
    private static final double GUARD_RANGE_SQUARED = 6.0 * 6.0;
    /**
     * Searches run only when the tick counter f_19797_ is a multiple of 10, so at most once every
     * 10 ticks while no target is held.
     */
    private static final int TARGET_SEARCH_INTERVAL_TICKS = 10;
    /**
     * Accepts only entities implementing Enemy whose m_6084_ check passes; the AI step repeats
     * that m_6084_ check to drop a held target.
     */
    private static final TargetingConditions GUARD_TARGETING = TargetingConditions.m_148352_()
            .m_26888_(target -> target instanceof Enemy && target.m_6084_());

    /**
     * Null until setLodgeHome or loading supplies one; while null, holdAtHome does nothing and
     * nothing is written on save.
     */
    private BlockPos lodgeHome;
    /**
     * Counts AI steps until the next strike; set to 20 after each hit and decremented once per AI
     * step, never below 0.
     */
    private int attackCooldown;

    public ThargusEntity(EntityType<? extends ThargusEntity> entityType, Level level) {
        super(entityType, level);
        m_6593_(Component.m_237115_("entity.marshals_charge.thargus"));
        m_20340_(true);
        m_21530_();
        m_20331_(true);
    }

    /**
     * Starts from Mob.m_21552_ and overrides seven attribute values; the builder is returned
     * unbuilt for the caller to finish.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22284_, 20.0)
                .m_22268_(Attributes.f_22285_, 8.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 1.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22277_, 8.0);
    }

    @Override
    protected void m_8099_() {
        // Priority 0 puts FloatGoal ahead of the look goal at 1 in f_21345_; target goals live in
        // the separate f_21346_ selector.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 6.0F));
        // A target set by this goal skips the periodic search but is still dropped by the alive
        // and range checks in the AI step.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (this.attackCooldown > 0) this.attackCooldown--;

        LivingEntity target = this.m_5448_();
        // A held target skips the search; otherwise the query result, which may be null, becomes
        // the target.
        if (target == null && this.f_19797_ % TARGET_SEARCH_INTERVAL_TICKS == 0) {
            target = this.m_9236_().m_45963_(
                    LivingEntity.class,
                    GUARD_TARGETING,
                    this,
                    this.m_20185_(),
                    this.m_20188_(),
                    this.m_20189_(),
                    this.m_20191_().m_82400_(6.0)
            );
            this.m_6710_(target);
        }
        // Runs after the search so a fresh find is checked too: the box inflated by 6 reaches
        // corners beyond the range, e.g. horizontal offsets of 5 and 5 give 25 + 25 = 50 > 36, and
        // such a target is cleared at once.
        if (target != null && (!target.m_6084_() || this.m_20280_(target) > GUARD_RANGE_SQUARED)) {
            this.m_6710_(null);
            target = null;
        }
        // A hit needs cooldown 0 and a passing m_148306_ check; resetting to 20 keeps hits at
        // least 20 AI steps apart.
        if (target != null && this.attackCooldown == 0 && this.m_21574_().m_148306_(target)) {
            this.m_7327_(target);
            this.attackCooldown = 20;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Uniform and position upkeep run only when f_46443_ is false, the same flag that gates
        // the interaction below.
        if (this.m_9236_().f_46443_) return;
        if (this.f_19797_ % 20 == 0) this.ensureUniform();
        // Runs every tick, so any movement is undone on the next tick.
        this.holdAtHome();
    }

    public void setLodgeHome(BlockPos home) {
        this.lodgeHome = home.m_7949_();
    }

    public Optional<BlockPos> getLodgeHome() {
        return Optional.ofNullable(this.lodgeHome);
    }

    public void ensureUniform() {
        this.equipIfNeeded(EquipmentSlot.HEAD, ModItems.MARSHAL_STRIDE_HELMET.get());
        this.equipIfNeeded(EquipmentSlot.CHEST, ModItems.MARSHAL_STRIDE_CHESTPLATE.get());
        this.equipIfNeeded(EquipmentSlot.LEGS, ModItems.MARSHAL_STRIDE_LEGGINGS.get());
        this.equipIfNeeded(EquipmentSlot.FEET, ModItems.MARSHAL_STRIDE_BOOTS.get());
    }

    private void equipIfNeeded(EquipmentSlot slot, Item uniformPiece) {
        // Only a slot not holding the uniform item is replaced, so an existing piece keeps its
        // stack; m_21409_(slot, 0.0F) is applied either way.
        if (!this.m_6844_(slot).m_150930_(uniformPiece)) {
            this.m_8061_(slot, new ItemStack(uniformPiece));
        }
        this.m_21409_(slot, 0.0F);
    }

    private void holdAtHome() {
        if (this.lodgeHome == null) return;
        // Aims at the horizontal center of the home block at its base y; m_6021_ runs only when
        // m_20275_ exceeds 0.25, which for a squared distance is a drift over 0.5, e.g. 0.6 off on
        // x gives 0.36.
        double x = this.lodgeHome.m_123341_() + 0.5;
        double y = this.lodgeHome.m_123342_();
        double z = this.lodgeHome.m_123343_() + 0.5;
        if (this.m_20275_(x, y, z) > 0.25D) this.m_6021_(x, y, z);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand calls return PASS, so only the main-hand call reaches the service.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The service gets the entity id and a random boolean from m_217043_, which picks between
        // the two idle variants.
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            ThargusInteractionService.interact(
                    serverPlayer,
                    this.m_19879_(),
                    this.m_217043_().m_188499_()
            );
        }
        // Returns m_19078_ of the f_46443_ flag whether or not the service ran.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false whatever the distance to the closest player.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Nothing is written without a home, so a reload leaves lodgeHome null.
        if (this.lodgeHome != null) NpcHomeStorage.write(tag, this.lodgeHome);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Re-applies the flag set in the constructor after loading.
        this.m_20331_(true);
        // Reads under the key MarshalHome; a missing entry gives null, which disables holdAtHome.
        this.lodgeHome = NpcHomeStorage.read(tag, "MarshalHome").orElse(null);
    }
}
