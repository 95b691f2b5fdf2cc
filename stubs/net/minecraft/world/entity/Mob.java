// Stand-in for Minecraft's Mob: goals, target (LivingChangeTargetEvent), navigation, persistence, interaction.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final MoveControl moveControl;
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private final float[] handDropChances = {DEFAULT_DROP_CHANCE, DEFAULT_DROP_CHANCE};
    private final float[] armorDropChances = {DEFAULT_DROP_CHANCE, DEFAULT_DROP_CHANCE, DEFAULT_DROP_CHANCE,
            DEFAULT_DROP_CHANCE};
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private BlockPos restrictCenter;
    private float restrictRadius = -1.0F;
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    /** createMobAttributes: living attributes plus follow range and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22277_, 16.0D)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    /** registerGoals: called once at construction on the server. */
    protected void m_8099_() {
    }

    // ---- AI ----

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || noAi;
    }

    @Override
    protected boolean simulatesMovement() {
        return super.simulatesMovement() && !noAi;
    }

    /** serverAiStep: sensing, targets, goals, navigation, custom step, movement and look. */
    @Override
    protected void serverAiStep() {
        sensing.tick();
        // Both selectors run in full on every call here, while Minecraft runs full goal selection
        // only on alternate ticks and just ticks the running goals in between; there is also no
        // jump control step here.
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        m_8024_();
        moveControl.tick();
        lookControl.tick();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getMoveControl */
    public MoveControl m_21566_() {
        return moveControl;
    }

    /** getLookControl */
    public LookControl lookControl() {
        return lookControl;
    }

    /** getSensing */
    public Sensing m_21574_() {
        return sensing;
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget: posts LivingChangeTargetEvent; a canceled event keeps the old target. */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            this.target = event.getNewTarget();
        }
    }

    /** isNoAi */
    public boolean m_21525_() {
        return noAi;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** setPersistenceRequired: never despawns. */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** removeWhenFarAway: whether this mob may despawn far from players. */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    /** setDropChance: chance the slot's item drops on death. */
    public void m_21409_(EquipmentSlot slot, float chance) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
            handDropChances[slot.index()] = chance;
        } else {
            armorDropChances[slot.index()] = chance;
        }
    }

    /** getEquipmentDropChance */
    protected float dropChance(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND
                ? handDropChances[slot.index()]
                : armorDropChances[slot.index()];
    }

    // ---- home restriction ----

    /** restrictTo: keeps wandering within {@code radius} of {@code center}. */
    public void m_21446_(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    /** clearRestriction */
    public void m_147271_() {
        this.restrictRadius = -1.0F;
    }

    /** hasRestriction */
    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    /** getRestrictCenter */
    public BlockPos restrictCenter() {
        return restrictCenter;
    }

    /** isWithinRestriction */
    public boolean isWithinRestriction(BlockPos pos) {
        if (!hasRestriction()) {
            return true;
        }
        double dx = pos.m_123341_() - restrictCenter.m_123341_();
        double dy = pos.m_123342_() - restrictCenter.m_123342_();
        double dz = pos.m_123343_() - restrictCenter.m_123343_();
        return dx * dx + dy * dy + dz * dz < (double) (restrictRadius * restrictRadius);
    }

    // ---- interaction and combat ----

    /** interact: a right click by a player goes to mobInteract. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        // This goes straight to mobInteract, unlike Minecraft, which first handles leashing and
        // spawn eggs.
        return m_6071_(player, hand);
    }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** doHurtTarget: a melee hit for the ATTACK_DAMAGE attribute. */
    public boolean m_7327_(Entity target) {
        // Only the ATTACK_DAMAGE attribute counts here, while Minecraft also adds enchantment
        // damage, knockback and fire aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_21335_(target);
        }
        return hurt;
    }

    @Override
    public int experienceReward() {
        return xpReward;
    }

    @Override
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit, List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChance(slot);
            // The looting argument is ignored here, and items with Curse of Vanishing are not
            // skipped, unlike Minecraft.
            if (!stack.m_41619_() && (chance > 1.0F || recentlyHit && m_217043_().m_188501_() < chance)) {
                drops.add(deathDrop(stack));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * convertTo: a new mob of TYPE takes this one's place (position, rotation, custom name,
     * persistence, AI and invulnerability, and its equipment when KEEP_EQUIPMENT) and joins the
     * level, and this one is discarded; null when this one is already gone.
     */
    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) {
            return null;
        }
        T outcome = type.m_20615_(m_9236_());
        Mob converted = outcome;
        // Baby state doesn't carry over here, and with keepEquipment neither do drop chances,
        // unlike Minecraft.
        converted.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        converted.m_6593_(m_7770_());
        converted.persistenceRequired = persistenceRequired;
        converted.noAi = noAi;
        converted.m_20331_(m_20147_());
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                converted.m_8061_(slot, m_6844_(slot));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
        ((ServerLevel) m_9236_()).m_7967_(converted);
        m_146870_();
        return outcome;
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        // Drop chances are neither saved nor loaded here, unlike Minecraft, which writes
        // HandDropChances and ArmorDropChances.
        saveEquipment(tag);
        if (noAi) {
            tag.m_128379_("NoAI", true);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        loadEquipment(tag);
        noAi = tag.m_128471_("NoAI");
    }
}
