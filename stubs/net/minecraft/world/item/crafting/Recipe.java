// Stand-in for Minecraft's Recipe: matches a container's contents and names its result, ingredients, id and serializer.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;

/**
 * Unlike Minecraft's Recipe, this stub declares no canCraftInDimensions, so a recipe here is never
 * asked whether it fits a grid of a given size.
 */
public interface Recipe<C extends Container> {
    /** matches */
    boolean m_5818_(C container, Level level);

    /** assemble: the stack crafting produces from these contents. */
    ItemStack m_5874_(C container, RegistryAccess access);

    /** getResultItem: the result as authored; callers copy before handing it out. */
    ItemStack m_8043_(RegistryAccess access);

    /** getId */
    ResourceLocation m_6423_();

    /** getSerializer */
    RecipeSerializer<?> m_7707_();

    /** getType: the station the recipe is made at. */
    RecipeType<?> m_6671_();

    /** getRemainingItems: what each slot's item leaves behind (Forge's crafting remainder; none of the stand-in's items leaves one). */
    default NonNullList<ItemStack> m_7457_(C container) {
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int slot = 0; slot < remaining.size(); slot++) {
            remaining.set(slot, ForgeHooks.getCraftingRemainingItem(container.m_8020_(slot)));
        }
        return remaining;
    }

    /** getIngredients */
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122780_(0, Ingredient.f_43901_);
    }

    /** getGroup */
    default String m_6076_() {
        return "";
    }
}
