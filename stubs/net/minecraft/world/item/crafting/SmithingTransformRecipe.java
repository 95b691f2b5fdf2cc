// Stand-in for Minecraft's SmithingTransformRecipe (smithing_transform): template + base + addition in the smithing table make the result, keeping the base's tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements Recipe<Container> {
    static final RecipeSerializer<SmithingTransformRecipe> SERIALIZER = new Serializer();

    private final ResourceLocation id;
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    /** matches: slot 0 the template, slot 1 the base, slot 2 the addition. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return template.test(container.m_8020_(0)) && base.test(container.m_8020_(1)) && addition.test(container.m_8020_(2));
    }

    /** assemble: the result, carrying over the base item's tag (enchantments, damage, names). */
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        ItemStack crafted = result.m_41777_();
        CompoundTag baseTag = container.m_8020_(1).m_41783_();
        if (baseTag != null) {
            crafted.m_41751_(baseTag.m_6426_());
        }
        return crafted;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44113_;
    }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        @Override
        public SmithingTransformRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Each of template, base and addition must be a JSON object here; Minecraft also
            // accepts an array of alternative items.
            Ingredient template = Ingredient.m_43917_(GsonHelper.m_13930_(json, "template"));
            Ingredient base = Ingredient.m_43917_(GsonHelper.m_13930_(json, "base"));
            Ingredient addition = Ingredient.m_43917_(GsonHelper.m_13930_(json, "addition"));
            ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
            return new SmithingTransformRecipe(id, template, base, addition, result);
        }

        @Override
        public SmithingTransformRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            Ingredient template = Ingredient.m_43940_(buffer);
            Ingredient base = Ingredient.m_43940_(buffer);
            Ingredient addition = Ingredient.m_43940_(buffer);
            ItemStack result = buffer.m_130267_();
            return new SmithingTransformRecipe(id, template, base, addition, result);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, SmithingTransformRecipe recipe) {
            recipe.template.m_43923_(buffer);
            recipe.base.m_43923_(buffer);
            recipe.addition.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
        }
    }
}
