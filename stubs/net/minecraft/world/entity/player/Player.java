// Stand-in for Minecraft's Player: inventory, abilities, food, experience, menus and the player attack.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    /** Forge: the part of getPersistentData() that survives death and respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    /** inventoryMenu: the player's own inventory screen, always open underneath. */
    public final InventoryMenu f_36095_;
    /** containerMenu: the menu open now (inventoryMenu when none is). */
    public AbstractContainerMenu f_36096_;
    private int experienceLevel;
    private int totalExperience;
    private float experienceProgress;
    private ItemStack useItem = ItemStack.f_41583_;
    /** Lying down as in a bed, from startSleeping to stopSleeping. */
    private boolean sleeping;

    public Player(Level level, BlockPos spawn, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        m_20084_(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5D, yRot, 0.0F);
    }

    /** createAttributes: living attributes with 1 attack damage, 0.1 speed, attack speed and luck. */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .add(Attributes.f_22283_)
                .add(Attributes.LUCK);
    }

    // ---- identity ----

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    /** getScoreboard */
    public Scoreboard m_36329_() {
        return m_9236_().m_6188_();
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** isSpectator */
    public abstract boolean m_5833_();

    @Override
    public float eyeHeight() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    @Override
    public float m_20206_() {
        return m_6144_() ? 1.5F : super.m_20206_();
    }

    // ---- inventory, abilities, food ----

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    /** causeFoodExhaustion: only for players that can be hurt, on the server. */
    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) {
            foodData.addExhaustion(exhaustion);
        }
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.index());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.index(), stack);
        }
        inventory.m_6596_();
        refreshEquipmentAttributes();
    }

    /** hasCorrectToolForDrops: blocks that need a tool drop only with the right one in hand. */
    public boolean m_36298_(BlockState state) {
        return !state.m_60834_() || m_21205_().m_41735_(state);
    }

    /**
     * drop: throws the stack in front of the player (ItemTossEvent may cancel it); the item
     * entity, or null when nothing was thrown.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        // The throw always goes straight along the look vector scaled by 0.3 plus 0.1 upward,
        // while Minecraft adds a small random spread to a dropped item's motion.
        item.m_20256_(m_20154_().m_82490_(0.3D).m_82520_(0.0D, 0.1D, 0.0D));
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(m_20148_());
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return item;
        }
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return null;
        }
        level.m_7967_(event.getEntity());
        return event.getEntity();
    }

    /** displayClientMessage: only players with a client (server and local players) show it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** stopUsingItem */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return sleeping;
    }

    /** startSleeping: lies down where it stands, as in a bed there. */
    public void startSleeping() {
        // Only the flag is set here, with no bed position, pose or checks, unlike Minecraft, where
        // sleeping takes a bed position and sets the sleeping pose.
        sleeping = true;
    }

    /** stopSleeping: gets up. */
    public void stopSleeping() {
        sleeping = false;
    }

    // ---- menus ----

    /** openMenu: a server player opens the provider's menu; others open nothing. */
    public OptionalInt m_5893_(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** sendMerchantOffers: the trade list of an open merchant menu goes to the client. */
    public void m_7662_(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress,
            boolean canRestock) {
    }

    /** closeContainer: back to the inventory menu. */
    public void m_6915_() {
        f_36096_ = f_36095_;
    }

    // ---- combat and interaction ----

    /**
     * attack: AttackEntityEvent (cancel → no attack), then a hit for the attack damage attribute
     * plus enchantment bonus; on a hit the held item's hurtEnemy runs.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (!target.m_6097_()) {
            return;
        }
        // Damage here is only the attribute plus the enchantment bonus, with no attack-strength
        // charge scaling, critical hit, sweep, knockback or fire aspect, all of which Minecraft's
        // attack applies.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target instanceof LivingEntity living) {
            damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        }
        if (damage <= 0.0F) {
            return;
        }
        boolean hurt = target.m_6469_(m_269291_().m_269075_(this), damage);
        if (!hurt) {
            return;
        }
        m_21335_(target);
        ItemStack weapon = m_21205_();
        if (!m_9236_().f_46443_ && !weapon.m_41619_() && target instanceof LivingEntity living) {
            weapon.m_41640_(living, this);
            if (weapon.m_41619_()) {
                m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
        }
        m_36399_(0.1F);
    }

    /**
     * interactOn: PlayerInteractEvent.EntityInteract (cancel → its result), then the entity's own
     * interact.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (m_5833_()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return entity.m_6096_(this, hand);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // The gamerules that turn off drowning, fall, fire and freeze damage are not consulted
        // here, unlike Minecraft, where they make the player immune to those kinds.
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !m_7500_() && !m_5833_() && super.canBeSeenAsEnemy();
    }

    // ---- experience ----

    @Override
    public int experienceReward() {
        // The keepInventory gamerule is not consulted here, while Minecraft gives no experience
        // when it is on.
        return m_7500_() || m_5833_() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    @Override
    protected boolean isAlwaysExperienceDropper() {
        return true;
    }

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        // Everything is always dropped here, ignoring keepInventory and without destroying
        // curse-of-vanishing items, both of which Minecraft's player checks first.
        inventory.dropAll();
    }

    // ---- ticking ----

    /** tick: Forge PlayerTickEvent START, the living tick, food, then PlayerTickEvent END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            foodData.tick(this);
            if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
                m_6915_();
                f_36096_ = f_36095_;
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected boolean simulatesMovement() {
        return false;
    }

    @Override
    protected boolean isImmobile() {
        return m_21224_() || m_5803_();
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128350_("XpP", experienceProgress);
        tag.m_128405_("XpLevel", experienceLevel);
        tag.m_128405_("XpTotal", totalExperience);
        foodData.save(tag);
        abilities.addSaveData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_20084_(gameProfile.getId());
        inventory.load(tag.m_128437_("Inventory", Tag.TAG_COMPOUND));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        experienceProgress = tag.m_128457_("XpP");
        experienceLevel = tag.m_128451_("XpLevel");
        totalExperience = tag.m_128451_("XpTotal");
        foodData.load(tag);
        abilities.loadSaveData(tag);
        refreshEquipmentAttributes();
    }
}
