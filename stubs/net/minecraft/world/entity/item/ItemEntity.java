// Stand-in for Minecraft's ItemEntity: a dropped stack with age, pickup delay, thrower and owner.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID owner;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** A stack dropped at a position with a small random push, as the game spawns drops. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0.0D, 0.0D, 0.0D);
        m_20334_(m_217043_().m_188500_() * 0.2D - 0.1D, 0.2D, m_217043_().m_188500_() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() {
    }

    /** getItem */
    public ItemStack m_32055_() {
        return item;
    }

    /** setItem */
    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    /** getAge: ticks since it was dropped. */
    public int m_32059_() {
        return age;
    }

    /** hasPickUpDelay */
    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    /** Ticks before anyone may pick it up. */
    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** The player who threw it, if any. */
    public void setThrower(UUID thrower) {
        this.thrower = thrower;
    }

    /** tick: falls (unless NoGravity), slows down, ages and despawns after 6000 ticks or when empty. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // Ground friction is fixed at 0.6 here, while Minecraft's ItemEntity uses the friction of
        // the block beneath it, so drops there slide farther on ice. Minecraft's ItemEntity also
        // makes a drop that is falling onto the ground bounce at half its downward speed.
        double friction = onGround() ? 0.6D * 0.98D : 0.98D;
        m_20334_(m_20184_().f_82479_ * friction, m_20184_().f_82480_ * 0.98D, m_20184_().f_82481_ * friction);
        if (age != Short.MIN_VALUE) {
            age++;
        }
        if (!m_9236_().f_46443_ && age >= LIFETIME) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft's ItemEntity also saves and loads a Health short, because drops there can be
        // destroyed by damage; this stub has no health.
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) {
            pickupDelay = tag.m_128448_("PickupDelay");
        }
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) {
            m_146870_();
        }
    }
}
