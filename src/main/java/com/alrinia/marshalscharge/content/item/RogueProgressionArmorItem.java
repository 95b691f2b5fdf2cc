/*
 * Armor item for the iron, diamond and netherite Rogue sets, keyed by a
 * RogueProgressionArmorMaterial that supplies both the vanilla-style stats and the set profile.
 * The profile drives three things: the texture path, whether fire resistance is added to the
 * properties before construction, and the answer to rogueArmorProfile. On the client, rendering
 * uses the shared Rogue armor model extensions.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.client.model.RogueArmorModelClient;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class RogueProgressionArmorItem extends ArmorItem implements RogueArmorPiece {
    private final RogueProgressionArmorMaterial tier;

    public RogueProgressionArmorItem(RogueProgressionArmorMaterial tier, Type type) {
        super(tier, type, properties(tier));
        this.tier = tier;
    }

    public RogueProgressionArmorMaterial tier() {
        return tier;
    }

    @Override
    public RogueArmorSetProfile rogueArmorProfile() {
        return tier.profile();
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The temporaryRecruitTexture flag swaps in the recruit texture set. Example: a NETHERITE
        // chestplate resolves to rogue_netherite_tunic.png, and with the flag set it would resolve
        // to rogue_recruit_tunic.png.
        String textureTier = tier.profile().temporaryRecruitTexture() ? "recruit" : tier.profile().path();
        return "marshals_charge:textures/models/armor/rogue_" + textureTier + "_" + RogueRecruitArmorItem.piecePath(m_266204_()) + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(RogueArmorModelClient.extensions());
    }

    private static Item.Properties properties(RogueProgressionArmorMaterial tier) {
        Item.Properties properties = new Item.Properties();
        // Among the presets only NETHERITE sets fireResistant, so only that tier has m_41486_
        // applied to its properties.
        return tier.profile().fireResistant() ? properties.m_41486_() : properties;
    }
}
