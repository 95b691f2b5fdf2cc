// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment and the Forge damage events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.VanillaEntityLoot;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class LivingEntity extends Entity {
    private static final float GRAVITY = 0.08F;
    private static final int SWING_DURATION = 6;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    /** The stack (and its item, which an emptied stack loses) whose modifiers are applied per slot. */
    private final Map<EquipmentSlot, AppliedStack> appliedEquipment = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private float speed;
    private boolean swinging;
    private int swingTime;
    protected float xxa;
    protected float zza;

    /** yBodyRot */
    public float f_20883_;
    /** hurtTime: ticks of the red hurt flash left. */
    private int hurtTime;
    /** deathTime: ticks since death. */
    private int deathTime;
    protected boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    /** walkAnimation: limb swing, read by renderers. */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.supplier(type));
        // Read straight from the map: subclass state (a player's inventory) does not exist yet.
        this.health = (float) attributes.value(Attributes.f_22276_);
        this.f_20883_ = m_146908_();
        m_5616_(m_146908_());
    }

    /** createLivingAttributes: what every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        // Only the vanilla five are listed. Forge's version also adds its own attributes, such as
        // swim speed, name tag distance and entity gravity.
        return new AttributeSupplier.Builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
    }

    // ---- attributes ----

    /** getAttribute: null when this entity type lacks it. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Equipment modifiers are recomputed on every attribute read and every slot change.
        // Minecraft applies equipment changes once per tick, so here a newly equipped item counts
        // at once.
        refreshEquipmentAttributes();
        return attributes.instance(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        refreshEquipmentAttributes();
        return attributes.value(attribute);
    }

    /**
     * Keeps the attribute modifiers of worn and held items in step with the equipment: a slot
     * whose stack changed loses the old stack's modifiers and gains the new one's.
     */
    protected void refreshEquipmentAttributes() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack current = m_6844_(slot);
            AppliedStack applied = appliedEquipment.get(slot);
            if (applied != null && applied.matches(current)) {
                continue;
            }
            if (applied != null) {
                applied.modifiers().forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.instance(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.id());
                    }
                });
            }
            Multimap<Attribute, AttributeModifier> modifiers = current.m_41619_()
                    ? ImmutableMultimap.of()
                    : current.m_41638_(slot);
            modifiers.forEach((attribute, modifier) -> {
                AttributeInstance instance = attributes.instance(attribute);
                if (instance != null) {
                    instance.m_22120_(modifier.id());
                    instance.m_22118_(modifier);
                }
            });
            appliedEquipment.put(slot, new AppliedStack(current, current.m_41619_() ? null : current.m_41720_(),
                    modifiers));
        }
    }

    // ---- health ----

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth: clamped to 0..max health. */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    /** getMaxHealth: the MAX_HEALTH attribute. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal: only the living are healed. */
    public void m_5634_(float amount) {
        // No LivingHealEvent is posted, unlike Forge, whose listeners can cancel or change a heal.
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorptionAmount;
    }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    /** kill (/kill): damage past any health that no invulnerability stops, so the entity dies as from any blow. */
    @Override
    public void kill() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /** getArmorValue: the ARMOR attribute, rounded down. */
    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    /** getMobType: undead, arthropod … (for enchantment damage bonuses). */
    public MobType m_6336_() {
        return MobType.UNDEFINED;
    }

    // ---- effects ----

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect, or null */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /**
     * addEffect(instance, source): a new effect starts (and applies its attribute modifiers); an
     * existing one merges by the vanilla rules. False when nothing changed.
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        // No MobEffectEvent.Applicable or MobEffectEvent.Added is posted here. Under Forge,
        // listeners can veto an effect or observe a new one.
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        if (existing == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(added.m_19544_(), added);
            added.m_19544_().addModifiers(this, added.m_19564_());
            return true;
        }
        int oldAmplifier = existing.m_19564_();
        if (existing.update(instance)) {
            if (existing.m_19564_() != oldAmplifier) {
                existing.m_19544_().removeModifiers(this);
                existing.m_19544_().addModifiers(this, existing.m_19564_());
            }
            return true;
        }
        return false;
    }

    /** canBeAffected: undead ignore regeneration and poison. */
    public boolean canBeAffected(MobEffectInstance instance) {
        if (m_6336_() == MobType.UNDEAD) {
            MobEffect effect = instance.m_19544_();
            return effect != MobEffects.REGENERATION && effect != MobEffects.f_19614_;
        }
        return true;
    }

    /** removeEffect: true if it was active. */
    public boolean m_21195_(MobEffect effect) {
        // No MobEffectEvent.Remove is posted. Under Forge, a listener can cancel a removal.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.removeModifiers(this);
            return true;
        }
        return false;
    }

    /** tickEffects: counts every effect down and ends those that ran out. */
    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            // The update hook passed to tick is empty, and no MobEffectEvent.Expired is posted. In
            // Minecraft, a hidden effect that takes over on expiry refreshes the attribute
            // modifiers through onEffectUpdated.
            if (activeEffects.get(instance.m_19544_()) == instance && !instance.tick(this, () -> { })) {
                m_21195_(instance.m_19544_());
            }
        }
    }

    // ---- equipment ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND
                ? handItems[slot.index()]
                : armorItems[slot.index()];
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
            handItems[slot.index()] = stack;
        } else {
            armorItems[slot.index()] = stack;
        }
        refreshEquipmentAttributes();
    }

    /** getArmorSlots: feet, legs, chest, head. */
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST),
                m_6844_(EquipmentSlot.HEAD));
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- arm swing ----

    /** swing(hand): starts the arm swing animation. */
    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    /** swing(hand, updateSelf): starts (or restarts past half-way) the swing of that arm. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The hand and updateSelf are ignored, and a swing always lasts 6 ticks. Minecraft records
        // which arm swings, broadcasts the swing, and changes its length under Haste or Mining
        // Fatigue.
        if (!swinging || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    private void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= SWING_DURATION) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
    }

    // ---- combat ----

    /** getLastHurtByMob */
    public LivingEntity lastHurtByMob() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int lastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob */
    public void setLastHurtByMob(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    /** setLastHurtMob: the last entity this one hurt. */
    public void m_21335_(Entity target) {
        this.lastHurtMob = target;
        this.lastHurtMobTimestamp = f_19797_;
    }

    /** canAttack: whether this entity may treat the other as a target. */
    public boolean m_6779_(LivingEntity target) {
        // Minecraft refuses a player target on Peaceful difficulty before this check. That case is
        // not handled here.
        return target.canBeSeenAsEnemy();
    }

    /** canBeSeenAsEnemy */
    public boolean canBeSeenAsEnemy() {
        return !m_20147_() && m_6084_();
    }

    /** hasLineOfSight: no solid block between the two eyes (within 128 blocks, same level). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82557_(from) > 128.0D * 128.0D) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    /**
     * hurt: the Forge pipeline. LivingAttackEvent (cancel → false), invulnerability, then
     * actuallyHurt (LivingHurtEvent, armour unless #minecraft:bypasses_armor, resistance,
     * absorption, LivingDamageEvent, health), attacker tracking and death.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // Unlike Minecraft, there is no fire-resistance check for fire damage, no shield block, no
        // knockback, and no hurt or death sound.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        } else if (attacker instanceof TamableAnimal tame && tame.m_21824_()
                && tame.m_269323_() instanceof Player owner) {
            lastHurtByPlayer = owner;
            lastHurtByPlayerTime = 100;
        }
        if (m_21224_()) {
            die(source);
        }
        return true;
    }

    /** actuallyHurt */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Worn armour loses no durability here. In Minecraft, the armour step also damages the
        // armour items.
        amount = damageAfterArmorAbsorb(source, amount);
        amount = damageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        float dealt = damage.getAmount();
        if (dealt != 0.0F) {
            m_21153_(m_21223_() - dealt);
        }
    }

    /** getDamageAfterArmorAbsorb: armour and toughness reduce damage unless the type bypasses armour. */
    protected float damageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        return CombatRules.damageAfterAbsorb(amount, (float) m_21230_(), (float) m_21133_(Attributes.f_22285_));
    }

    /** getDamageAfterMagicAbsorb: Resistance takes 20% per level unless bypassed. */
    protected float damageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(MobEffects.DAMAGE_RESISTANCE);
        // Protection enchantments reduce nothing here. Minecraft lowers the damage by the wearer's
        // enchantment protection after Resistance.
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268437_)) {
            int reduction = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        return amount;
    }

    /**
     * die: LivingDeathEvent (cancel → the entity lives on), then loot, drops and experience on the
     * server.
     */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || dead) {
            return;
        }
        // Unlike Minecraft, the killer gets no kill credit, no wither rose is placed, and no death
        // event is broadcast to clients.
        dead = true;
        if (!m_9236_().f_46443_) {
            dropAllDeathLoot(source);
        }
    }

    /** dropAllDeathLoot: equipment and custom drops go through LivingDropsEvent; then experience. */
    protected void dropAllDeathLoot(DamageSource source) {
        // Looting is always 0 here, and the doMobLoot game rule is never read. Forge asks for the
        // looting level, and skips table and custom loot when that rule is off.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        List<ItemEntity> drops = new ArrayList<>();
        dropFromLootTable(source, recentlyHit, drops);
        dropCustomDeathLoot(source, 0, recentlyHit, drops);
        dropEquipment(drops);
        dropExperience();
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, recentlyHit);
        if (!MinecraftForge.EVENT_BUS.post(event) && m_9236_() instanceof ServerLevel level) {
            for (ItemEntity drop : event.getDrops()) {
                level.m_7967_(drop);
            }
        }
    }

    /**
     * dropFromLootTable: the type's loot table (the game's own, VanillaEntityLoot) rolled, then
     * passed through Forge's global loot modifiers with this entity, the damage and the killing
     * player as the loot context.
     */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit, List<ItemEntity> drops) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(m_6095_());
        // Only the entity, the damage source and a recent player go into the context. Minecraft
        // also passes the origin, the killer and the direct killer, so loot conditions on those
        // find nothing here.
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.f_81455_, this);
        params.put(LootContextParams.f_81457_, source);
        if (recentlyHit && lastHurtByPlayer != null) {
            params.put(LootContextParams.f_81456_, lastHurtByPlayer);
        }
        ObjectArrayList<ItemStack> loot = VanillaEntityLoot.roll(type, m_217043_());
        if (type != null) {
            loot = level.m_7654_().getLootModifierManager().modifyLoot(VanillaEntityLoot.tableId(type), loot,
                    new LootContext(params, m_217043_()));
        }
        for (ItemStack stack : loot) {
            drops.add(deathDrop(stack));
        }
    }

    /** dropCustomDeathLoot: what a mob drops besides its loot table (equipment in Mob). */
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit, List<ItemEntity> drops) {
    }

    /** dropEquipment: a player's inventory in Player. */
    protected void dropEquipment(List<ItemEntity> drops) {
    }

    /** Creates an item entity for a death drop at this entity's position. */
    protected ItemEntity deathDrop(ItemStack stack) {
        // The drop starts 0.5 above the feet. Minecraft spawns death loot at the entity's own
        // height.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5D, m_20189_(), stack);
        item.setPickUpDelay(10);
        return item;
    }

    /**
     * dropExperience: when a player hurt it recently, LivingExperienceDropEvent decides the amount,
     * which lands as experience orbs.
     */
    protected void dropExperience() {
        // Neither the doMobLoot game rule nor shouldDropExperience is checked here, unlike
        // Minecraft.
        if (!(m_9236_() instanceof ServerLevel level) || !(lastHurtByPlayerTime > 0 || isAlwaysExperienceDropper())) {
            return;
        }
        int reward = experienceReward();
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, reward);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        ExperienceOrb.award(level, m_20182_(), event.getDroppedExperience());
    }

    /** isAlwaysExperienceDropper */
    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    /** getExperienceReward */
    public int experienceReward() {
        return 0;
    }

    // ---- ticking and movement ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        aiStep();
        refreshEquipmentAttributes();
        if (m_21224_()) {
            tickDeath();
        }
    }

    @Override
    public void baseTick() {
        // There is no suffocation inside blocks, air supply or drowning here, unlike Minecraft's
        // living base tick.
        super.baseTick();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        updateSwingTime();
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (!m_9236_().f_46443_) {
            tickEffects();
        }
    }

    /** tickDeath: a dead non-player is removed 20 ticks after dying. */
    protected void tickDeath() {
        deathTime++;
        // Removal also happens on the client, and no death-particle event is sent. Minecraft
        // removes the entity only on the server and broadcasts that event first.
        if (deathTime >= 20 && !m_213877_() && !(this instanceof Player)) {
            m_146870_();
        }
    }

    /** aiStep: server-side AI, then movement from the current inputs. */
    public void aiStep() {
        if (isImmobile()) {
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!m_9236_().f_46443_) {
            serverAiStep();
        }
        if (simulatesMovement()) {
            double beforeX = m_20185_();
            double beforeZ = m_20189_();
            travel(new Vec3(xxa, 0.0D, zza));
            float moved = (float) Math.sqrt((m_20185_() - beforeX) * (m_20185_() - beforeX)
                    + (m_20189_() - beforeZ) * (m_20189_() - beforeZ));
            f_267362_.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
        }
    }

    /** Dead or AI-less entities do not act. */
    protected boolean isImmobile() {
        return m_21224_();
    }

    /** Whether this side moves the entity (players are moved by their own client). */
    protected boolean simulatesMovement() {
        return !m_9236_().f_46443_;
    }

    /** serverAiStep: mobs run their goals here. */
    protected void serverAiStep() {
    }

    /**
     * travel: walks along the body yaw by the strafe/forward input at the current speed, falls
     * with gravity unless NoGravity, and keeps the vertical momentum.
     */
    public void travel(Vec3 input) {
        // Gravity here is a fixed 0.08, with no water, lava, levitation, slow falling or block
        // slipperiness. Forge reads the entity gravity attribute, and Minecraft uses each block's
        // friction.
        double vertical = m_20184_().f_82480_;
        if (!m_20068_() && !f_19794_) {
            vertical = (vertical - GRAVITY) * 0.98D;
        } else {
            vertical *= 0.91D;
        }
        double horizontalX = 0.0D;
        double horizontalZ = 0.0D;
        double length = Math.sqrt(input.f_82479_ * input.f_82479_ + input.f_82481_ * input.f_82481_);
        if (length > 1.0E-7D) {
            // The input replaces the horizontal velocity outright, and the same speed applies on
            // the ground and in the air. Minecraft adds the input to the existing momentum
            // instead.
            double scale = speed / Math.max(1.0D, length);
            double strafe = input.f_82479_ * scale;
            double forward = input.f_82481_ * scale;
            double yaw = Math.toRadians(m_146908_());
            horizontalX = strafe * Math.cos(yaw) - forward * Math.sin(yaw);
            horizontalZ = forward * Math.cos(yaw) + strafe * Math.sin(yaw);
        } else {
            // Idle drift decays by the plain ground factor 0.6 × 0.91 = 0.546 even in mid-air.
            // Minecraft uses 0.91 in the air and the block's own friction on the ground.
            horizontalX = m_20184_().f_82479_ * 0.546D;
            horizontalZ = m_20184_().f_82481_ * 0.546D;
        }
        m_20334_(horizontalX, vertical, horizontalZ);
        m_6478_(MoverType.SELF, m_20184_());
    }

    /** setSpeed */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** setXxa: strafe input. */
    public void m_21570_(float xxa) {
        this.xxa = xxa;
    }

    /** setZza: forward input. */
    public void m_21564_(float zza) {
        this.zza = zza;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_();
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128376_("HurtTime", (short) hurtTime);
        tag.m_128376_("DeathTime", (short) deathTime);
        tag.m_128365_("Attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                effects.add(instance.save(new CompoundTag()));
            }
            tag.m_128365_("active_effects", effects);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Attributes", Tag.TAG_LIST)) {
            attributes.load(tag.m_128437_("Attributes", Tag.TAG_COMPOUND));
        }
        if (tag.m_128425_("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.m_128437_("active_effects", Tag.TAG_COMPOUND);
            for (int index = 0; index < effects.size(); index++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.m_128728_(index));
                if (instance != null) {
                    activeEffects.put(instance.m_19544_(), instance);
                    instance.m_19544_().addModifiers(this, instance.m_19564_());
                }
            }
        }
        if (tag.m_128425_("Health", Tag.TAG_ANY_NUMERIC)) {
            m_21153_(tag.m_128457_("Health"));
        }
        hurtTime = tag.m_128448_("HurtTime");
        deathTime = tag.m_128448_("DeathTime");
    }

    /** Writes the hand and armour stacks (used by mobs). */
    protected void saveEquipment(CompoundTag tag) {
        tag.m_128365_("HandItems", stacks(handItems));
        tag.m_128365_("ArmorItems", stacks(armorItems));
    }

    /** Reads the hand and armour stacks (used by mobs). */
    protected void loadEquipment(CompoundTag tag) {
        readStacks(tag, "HandItems", handItems);
        readStacks(tag, "ArmorItems", armorItems);
        refreshEquipmentAttributes();
    }

    private static ListTag stacks(ItemStack[] stacks) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            list.add(stack.m_41739_(new CompoundTag()));
        }
        return list;
    }

    private static void readStacks(CompoundTag tag, String key, ItemStack[] into) {
        if (tag.m_128425_(key, Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_(key, Tag.TAG_COMPOUND);
            Arrays.fill(into, ItemStack.f_41583_);
            for (int index = 0; index < into.length && index < list.size(); index++) {
                into[index] = ItemStack.m_41712_(list.m_128728_(index));
            }
        }
    }

    /** A slot's stack as it was when its modifiers were applied. */
    private record AppliedStack(ItemStack stack, Item item, Multimap<Attribute, AttributeModifier> modifiers) {
        boolean matches(ItemStack current) {
            return current == stack && (current.m_41619_() ? null : current.m_41720_()) == item;
        }
    }
}
