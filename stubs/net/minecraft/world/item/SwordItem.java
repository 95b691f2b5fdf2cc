// Stand-in for Minecraft's SwordItem: a tiered weapon whose damage is its own modifier plus the tier bonus.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Extends Item directly, where the game's SwordItem extends TieredItem, so no tier is kept; it
 * also lacks the game's cobweb and block-wear overrides.
 */
public class SwordItem extends Item {
    /** The ids under which a held weapon's damage and speed modifiers are applied (one per attribute). */
    static final UUID BASE_ATTACK_DAMAGE_UUID = DiggerItem.fixedUuid("held-item-attack-damage");
    static final UUID BASE_ATTACK_SPEED_UUID = DiggerItem.fixedUuid("held-item-attack-speed");

    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.attackDamage = (float) attackDamageModifier + tier.m_6631_();
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage,
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", attackSpeedModifier,
                        AttributeModifier.Operation.ADDITION));
    }

    /** getDamage */
    public float m_43299_() {
        return attackDamage;
    }

    /** hurtEnemy: each hit wears the sword by one. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The break callback does nothing, while the game's callback broadcasts the main-hand
        // break event.
        stack.m_41622_(1, attacker, broken -> { });
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }

}
