/*
 * An armor piece for any of the four slots, built on the shared RecruitArmorMaterial.INSTANCE. Its
 * texture path comes from its own ArmorItem.Type, and MarshalArmorModelClient supplies its client
 * rendering.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.client.model.MarshalArmorModelClient;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class RecruitArmorItem extends ArmorItem {

   public RecruitArmorItem(ArmorItem.Type type) {
      super(RecruitArmorMaterial.INSTANCE, type, new Item.Properties());
   }

   @Override
   public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
      // Ignores all four arguments; the type returned by m_266204_ picks the file. A chestplate
      // yields marshals_charge:textures/models/armor/marshal_recruit_chestplate.png for every
      // layer.
      return "marshals_charge:textures/models/armor/marshal_recruit_" + piecePath(this.m_266204_()) + ".png";
   }

   @Override
   public void initializeClient(Consumer<IClientItemExtensions> consumer) {
      consumer.accept(MarshalArmorModelClient.extensions());
   }

   static String piecePath(ArmorItem.Type type) {
      return switch (type) {
         case HELMET -> "helmet";
         case CHESTPLATE -> "chestplate";
         case LEGGINGS -> "leggings";
         case BOOTS -> "boots";
         // Reached only by an ArmorItem.Type constant not listed above.
         default -> throw new IncompatibleClassChangeError();
      };
   }
}
