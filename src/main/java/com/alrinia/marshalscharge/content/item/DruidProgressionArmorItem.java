/*
 * Druid armor item parameterized by a DruidProgressionArmorMaterial tier. The tier serves as the
 * material, supplies the texture name segment and, for NETHERITE, changes the item properties.
 * Piece names are borrowed from DruidRecruitArmorItem.piecePath, so both druid lines share texture
 * naming. The f_44972_ enchantment is refused both at the table and from books.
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
 * Single Druid gear line with progression tiers via {@link DruidProgressionArmorMaterial}.
 */
public final class DruidProgressionArmorItem extends ArmorItem {
    private final DruidProgressionArmorMaterial tier;

    public DruidProgressionArmorItem(DruidProgressionArmorMaterial tier, Type type) {
        // properties(tier) is static so it can run inside the super call; the same tier is passed
        // as the material and stored as the field.
        super(tier, type, properties(tier));
        this.tier = tier;
    }

    public DruidProgressionArmorMaterial tier() {
        return tier;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Example: DIAMOND tier with a CHESTPLATE piece gives
        // marshals_charge:textures/models/armor/druid_diamond_torso.png.
        return "marshals_charge:textures/models/armor/druid_"
                + tier.path()
                + "_"
                + DruidRecruitArmorItem.piecePath(m_266204_())
                + ".png";
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DruidArmorModelClient.extensions());
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Rejects f_44972_ by identity and leaves every other enchantment to the inherited rule.
        return enchantment != Enchantments.f_44972_ && super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        // If the map that m_44831_ builds from the book holds f_44972_, the whole book is refused,
        // even when it carries other enchantments as well.
        return EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44972_)
                ? false
                : super.isBookEnchantable(stack, book);
    }

    private static Item.Properties properties(DruidProgressionArmorMaterial tier) {
        Item.Properties properties = new Item.Properties();
        // Only the NETHERITE tier gets m_41486_() applied; the other tiers keep default
        // properties.
        return tier == DruidProgressionArmorMaterial.NETHERITE
                ? properties.m_41486_()
                : properties;
    }
}
