/*
 * Leather-based armor item whose texture path is picked from its own piece type, with its client
 * rendering supplied by ChandraArmorModelClient.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.client.model.ChandraArmorModelClient;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class ChandraArmorItem extends ArmorItem {
    public ChandraArmorItem(Type type) {
        super(ArmorMaterials.LEATHER, type, new Item.Properties());
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        // Only the Type from m_266204_() decides the path, not the stack, entity, slot or layer.
        // For example, CHESTPLATE gives
        // marshals_charge:textures/models/armor/chandra_torso_texture.png.
        return "marshals_charge:textures/models/armor/" + textureName(m_266204_()) + ".png";
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ChandraArmorModelClient.extensions());
    }

    /**
     * Switch expression covering all four piece types, so no default branch is written.
     */
    static String textureName(Type type) {
        return switch (type) {
            case HELMET -> "chandra_head_texture";
            case CHESTPLATE -> "chandra_torso_texture";
            case LEGGINGS -> "chandra_legs_texture";
            case BOOTS -> "chandra_boots_texture";
        };
    }
}
