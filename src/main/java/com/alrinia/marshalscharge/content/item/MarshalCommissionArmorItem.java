/*
 * Armor piece whose stats come from a CommissionArmorMaterial. The same material also supplies the
 * texture path and, through its profile, decides whether the item is fire resistant. The texture
 * name joins the material path with the piece name, and client rendering is delegated to one
 * shared extension object.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.client.model.MarshalArmorModelClient;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class MarshalCommissionArmorItem extends ArmorItem {
    private final CommissionArmorMaterial tier;

    public MarshalCommissionArmorItem(CommissionArmorMaterial tier, Type type) {
        super(tier, type, properties(tier));
        this.tier = tier;
    }

    public CommissionArmorMaterial tier() {
        return tier;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The stack, entity, slot and type arguments are ignored, so every stack of this item uses
        // one texture. It is built from the material path, an underscore and the piece name of the
        // type returned by m_266204_. For a chestplate, the path ends in "_chestplate.png".
        return "marshals_charge:textures/models/armor/" + tier.path() + '_' + piecePath(m_266204_()) + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(MarshalArmorModelClient.extensions());
    }

    private static Properties properties(CommissionArmorMaterial tier) {
        Properties properties = new Properties();
        // m_41486_ is applied only when the material's profile is marked fire resistant. Otherwise
        // the default properties are used unchanged.
        return tier.profile().fireResistant() ? properties.m_41486_() : properties;
    }

    /**
     * Maps each of the four armor types to the lowercase word used as the texture suffix.
     */
    static String piecePath(Type type) {
        return switch (type) {
            case HELMET -> "helmet";
            case CHESTPLATE -> "chestplate";
            case LEGGINGS -> "leggings";
            case BOOTS -> "boots";
        };
    }
}
