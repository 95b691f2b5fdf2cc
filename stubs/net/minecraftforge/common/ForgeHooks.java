// Stand-in for Forge's ForgeHooks: the helper hooks the mod calls.
package net.minecraftforge.common;

import net.minecraft.world.item.ItemStack;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    /** What the item leaves in a crafting slot after one craft, else empty. */
    public static ItemStack getCraftingRemainingItem(ItemStack stack) {
        // Forge's version also returns empty unless the item reports a remainder, and empties
        // remainders damaged past their maximum.
        return stack.m_41720_().getCraftingRemainingItem(stack);
    }
}
