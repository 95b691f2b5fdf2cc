// Stand-in for Forge's IClientItemExtensions: client-side hooks an item supplies, here the armour model.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

/**
 * Forge also has other hooks, such as a custom item renderer; here only armour.
 */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions the stack's item gave through its initializeClient, or DEFAULT. */
    static IClientItemExtensions of(ItemStack stack) {
        return ForgeHooksClient.clientItemExtensions(stack.m_41720_());
    }

    /** The model to draw armour in; the vanilla one unless the item supplies its own. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> original) {
        return original;
    }
}
