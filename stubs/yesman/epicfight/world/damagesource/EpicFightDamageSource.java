// Stand-in for Epic Fight's EpicFightDamageSource: a damage source carrying Epic Fight's attack details.
package yesman.epicfight.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class EpicFightDamageSource extends DamageSource {
    private ItemStack usedItem = ItemStack.f_41583_;
    private Vec3 initialPosition;
    private boolean basicAttack = true;
    private float baseArmorNegation;
    private float baseImpact = 0.5F;

    public EpicFightDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        super(type, directEntity, causingEntity);
    }

    public EpicFightDamageSource setUsedItem(ItemStack stack) {
        this.usedItem = stack;
        return this;
    }

    public EpicFightDamageSource setInitialPosition(Vec3 position) {
        this.initialPosition = position;
        return this;
    }

    public EpicFightDamageSource setBasicAttack(boolean basicAttack) {
        this.basicAttack = basicAttack;
        return this;
    }

    public EpicFightDamageSource setBaseArmorNegation(float armorNegation) {
        this.baseArmorNegation = armorNegation;
        return this;
    }

    public EpicFightDamageSource setBaseImpact(float impact) {
        this.baseImpact = impact;
        return this;
    }
}
