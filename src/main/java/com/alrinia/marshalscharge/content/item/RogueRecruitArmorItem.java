/*
 * Armor item for the recruit Rogue set, built on RogueRecruitArmorMaterial with default properties
 * and always reporting the RECRUIT profile. It maps each armor piece type to a file-name part for
 * its texture, and the progression items reuse this mapping. On the client it supplies the shared
 * Rogue armor model extensions.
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

public final class RogueRecruitArmorItem extends ArmorItem implements RogueArmorPiece {
    public RogueRecruitArmorItem(Type type) {
        super(RogueRecruitArmorMaterial.INSTANCE, type, new Item.Properties());
    }

    @Override
    public RogueArmorSetProfile rogueArmorProfile() {
        return RogueArmorSetProfile.RECRUIT;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "marshals_charge:textures/models/armor/rogue_recruit_" + piecePath(m_266204_()) + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(RogueArmorModelClient.extensions());
    }

    /**
     * The switch expression names all four types with no default, so adding a Type constant makes
     * this method fail to compile until the constant is mapped. Example: HELMET gives hood, so a
     * recruit helmet uses rogue_recruit_hood.png.
     */
    static String piecePath(Type type) {
        return switch (type) {
            case HELMET -> "hood";
            case CHESTPLATE -> "tunic";
            case LEGGINGS -> "leggings";
            case BOOTS -> "boots";
        };
    }
}
