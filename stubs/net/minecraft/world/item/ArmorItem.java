// Stand-in for Minecraft's ArmorItem: a worn piece whose durability, defense, toughness and knockback resistance come from its material.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike Minecraft's ArmorItem, this stub has no use override, so right-clicking a piece does not
 * equip it, and it registers no dispenser behaviour.
 */
public class ArmorItem extends Item {
    private final Type type;
    private final int defense;
    private final float toughness;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.type = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
        float knockbackResistance = material.m_6649_();
        UUID id = type.modifierId;
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0.0F) {
            builder.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", knockbackResistance,
                    AttributeModifier.Operation.ADDITION));
        }
        this.modifiers = builder.build();
    }

    /** getType */
    public Type m_266204_() {
        return type;
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    /** getDefense */
    public int m_40404_() {
        return defense;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.m_266308_() ? modifiers : super.m_7167_(slot);
    }

    public static enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet", 11),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate", 16),
        LEGGINGS(EquipmentSlot.LEGS, "leggings", 15),
        BOOTS(EquipmentSlot.FEET, "boots", 13);

        private final EquipmentSlot slot;
        private final int baseDurability;
        /** The id under which a worn piece's modifiers are applied, one per body slot. */
        private final UUID modifierId;

        Type(EquipmentSlot slot, String name, int baseDurability) {
            this.slot = slot;
            this.baseDurability = baseDurability;
            // These ids are derived from the piece name, so they differ from Minecraft's fixed
            // modifier ids.
            this.modifierId = DiggerItem.fixedUuid("armor-" + name);
        }

        /** getSlot */
        public EquipmentSlot m_266308_() {
            return slot;
        }

        /** Durability of this piece per point of a material's durability multiplier. */
        int baseDurability() {
            return baseDurability;
        }
    }
}
