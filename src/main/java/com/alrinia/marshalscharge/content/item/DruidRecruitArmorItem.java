/*
 * Entry-level druid armor built on DruidRecruitArmorMaterial, with druid_recruit_ texture names
 * and the shared druid client model. It owns piecePath, the piece-name mapping that
 * DruidProgressionArmorItem reuses. It refuses the f_44972_ enchantment in the same two ways that
 * item does.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.client.model.DruidArmorModelClient;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Druid Recruit set built on a leather-based material; Thorns cannot be applied to it.
 */
public final class DruidRecruitArmorItem extends ArmorItem {
    public DruidRecruitArmorItem(Type type) {
        super(DruidRecruitArmorMaterial.INSTANCE, type, new Item.Properties());
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Example: HELMET gives marshals_charge:textures/models/armor/druid_recruit_helmet.png.
        return "marshals_charge:textures/models/armor/druid_recruit_" + piecePath(m_266204_()) + ".png";
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DruidArmorModelClient.extensions());
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Rejects f_44972_ at the table and defers every other enchantment to ArmorItem.
        return enchantment != Enchantments.f_44972_ && super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44972_)
                ? false
                : super.isBookEnchantable(stack, book);
    }

    /**
     * Package-private so DruidProgressionArmorItem can share it; CHESTPLATE maps to "torso", so
     * chestplate texture files must use that name.
     */
    static String piecePath(Type type) {
        return switch (type) {
            case HELMET -> "helmet";
            case CHESTPLATE -> "torso";
            case LEGGINGS -> "leggings";
            case BOOTS -> "boots";
        };
    }
}
