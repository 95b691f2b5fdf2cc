/*
 * Implements a shaped crafting recipe on top of ShapedRecipe in which each cell may demand a stack
 * of up to 64 items instead of one. The nested Serializer turns JSON into an ingredient grid plus
 * a parallel requiredCounts array, indexed row * width + column, and sends the same data over the
 * network in a fixed order. m_5818_ checks both the ingredient and the stack size of every cell.
 * getRemainingItems then cuts each counted cell down to one item and hands the rest back.
 * requiredCounts is set once in the constructor and never changed.
 */
package com.alrinia.marshalscharge.content.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;

/**
 * A compact crafting format. Each key may require up to 64 items in its slot.
 */
public final class CountedShapedRecipe extends ShapedRecipe {

    /**
     * One entry per grid cell, in ingredient-list order: 0 for a blank cell, otherwise the key's
     * count of 1 to 64.
     */
    private final int[] requiredCounts;

    private CountedShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category,
                                int width, int height, NonNullList<Ingredient> ingredients,
                                int[] requiredCounts, ItemStack result, boolean showNotification) {
        super(id, group, category, width, height, ingredients, result, showNotification);
        // Cloned so that later writes to the caller's array cannot change a recipe that has
        // already been built.
        this.requiredCounts = requiredCounts.clone();
    }

    /**
     * Matches only when the container's m_39347_ and m_39346_ equal the recipe's width and height
     * exactly, so the pattern is never shifted or mirrored. Each cell i is then checked: a blank
     * ingredient needs an m_41619_ stack, while any other ingredient must accept the stack and its
     * m_41613_ must reach requiredCounts[i]. For example, a cell with count 4 rejects a stack
     * reporting 3 and accepts one reporting 7.
     */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        if (container.m_39347_() != getRecipeWidth() || container.m_39346_() != getRecipeHeight()) {
            return false;
        }
        NonNullList<Ingredient> ingredients = m_7527_();
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            ItemStack stack = container.m_8020_(i);
            if (ingredient.m_43947_()) {
                if (!stack.m_41619_()) {
                    return false;
                }
            } else if (!ingredient.test(stack) || stack.m_41613_() < requiredCounts[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return m_8043_(access).m_41777_();
    }

    /**
     * Starts every slot's leftover as ItemStack.f_41583_ and also rewrites container slots.
     * requiredCounts is indexed by container slot, which relies on the exact-size match in
     * m_5818_. A cell needing 0 or 1 gets Forge's crafting remaining item. A cell needing more
     * throws IllegalStateException if its stack has a remaining item.
     */
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            int required = requiredCounts[slot];
            if (required <= 1) {
                remaining.set(slot, ForgeHooks.getCraftingRemainingItem(stack));
                continue;
            }
            if (!ForgeHooks.getCraftingRemainingItem(stack).m_41619_()) {
                throw new IllegalStateException("Counted recipe cells cannot use container-item ingredients: "
                        + m_6423_());
            }
            // Leave one item in the slot for the normal single-item consumption; return the rest as excess.
            ItemStack excess = stack.m_41777_();
            // Following the comment above, a stack of 10 in a cell needing 4 yields 6 as excess,
            // and the slot keeps 1 for the normal consumption.
            excess.m_41774_(required);
            ItemStack removalUnit = stack.m_41777_();
            removalUnit.m_41764_(1);
            container.m_6836_(slot, removalUnit);
            remaining.set(slot, excess);
        }
        return remaining;
    }

    /**
     * Valid slots run from 0 to width*height-1; blank cells report 0, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int requiredCount(int slot) {
        return requiredCounts[slot];
    }

    /**
     * Returns the serializer registered as counted_shaped, so that RegistryObject must be
     * populated before this runs.
     */
    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.COUNTED_SHAPED.get();
    }

    /**
     * Delegates to getRemainingItems, which also changes counted cells in the container.
     */
    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }

    /**
     * Converts between this recipe and both its JSON form and its network form; m_8005_ reads
     * fields in the exact order m_6178_ writes them.
     */
    public static final class Serializer implements RecipeSerializer<CountedShapedRecipe> {

        /**
         * Validates strictly and throws JsonSyntaxException at the first problem. The pattern
         * needs 1 to 3 rows of equal width 1 to 3, every non-space character must be a defined
         * key, at least one cell must be filled, and every defined key must be used. The category
         * string is upper-cased with Locale.ROOT before the enum lookup, so misc and MISC both
         * resolve.
         */
        @Override
        public CountedShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = GsonHelper.m_13851_(json, "group", "");
            CraftingBookCategory category = parseCategory(GsonHelper.m_13851_(json, "category", "misc"));
            boolean showNotification = GsonHelper.m_13855_(json, "show_notification", true);
            JsonArray patternJson = GsonHelper.m_13933_(json, "pattern");
            if (patternJson.isEmpty() || patternJson.size() > 3) {
                throw new JsonSyntaxException("Counted recipe pattern must contain one to three rows");
            }

            String[] pattern = new String[patternJson.size()];
            // -1 means no row has been read yet; the first row fixes the width and every later row
            // must equal it.
            int width = -1;
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = GsonHelper.m_13805_(patternJson.get(i), "pattern[" + i + "]");
                if (width < 0) {
                    width = pattern[i].length();
                } else if (pattern[i].length() != width) {
                    throw new JsonSyntaxException("Every counted recipe pattern row must have equal width");
                }
            }
            // Zero-length rows give width 0, which is rejected here along with widths above 3.
            if (width < 1 || width > 3) {
                throw new JsonSyntaxException("Counted recipe pattern width must be one to three cells");
            }

            Map<Character, KeyEntry> keys = parseKeys(GsonHelper.m_13930_(json, "key"));
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(
                    width * pattern.length, Ingredient.f_43901_);
            int[] requiredCounts = new int[ingredients.size()];
            Set<Character> patternKeys = new HashSet<>();
            boolean hasIngredient = false;
            for (int row = 0; row < pattern.length; row++) {
                for (int column = 0; column < width; column++) {
                    char key = pattern[row].charAt(column);
                    // Slots run row by row: in a 3-wide pattern, row 1 column 2 is slot 1*3+2 = 5,
                    // the same order m_5818_ and getRemainingItems use.
                    int slot = row * width + column;
                    if (key == ' ') {
                        // A space leaves the cell at Ingredient.f_43901_ with count 0 and does not
                        // mark any key as used.
                        requiredCounts[slot] = 0;
                        continue;
                    }
                    KeyEntry entry = keys.get(key);
                    if (entry == null) {
                        throw new JsonSyntaxException("Pattern references undefined key '" + key + "'");
                    }
                    ingredients.set(slot, entry.ingredient());
                    requiredCounts[slot] = entry.count();
                    patternKeys.add(key);
                    hasIngredient = true;
                }
            }
            if (!hasIngredient) {
                throw new JsonSyntaxException("Counted recipe pattern cannot be empty");
            }
            // Keys that are defined but placed in no row are an error, not ignored, and the
            // message lists them by character.
            Set<Character> unused = new HashSet<>(keys.keySet());
            unused.removeAll(patternKeys);
            if (!unused.isEmpty()) {
                throw new JsonSyntaxException("Key(s) not used in pattern: " + unused);
            }

            ItemStack result = m_151274_(GsonHelper.m_13930_(json, "result"));
            return new CountedShapedRecipe(id, group, category, width, pattern.length,
                    ingredients, requiredCounts, result, showNotification);
        }

        /**
         * Width and height are read first because they size both the ingredient list and
         * requiredCounts. Each slot then reads an ingredient followed by its count. No range
         * checks are applied here.
         */
        @Override
        public CountedShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            boolean showNotification = buffer.readBoolean();
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            int[] requiredCounts = new int[ingredients.size()];
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.set(i, Ingredient.m_43940_(buffer));
                requiredCounts[i] = buffer.m_130242_();
            }
            ItemStack result = buffer.m_130267_();
            return new CountedShapedRecipe(id, group, category, width, height,
                    ingredients, requiredCounts, result, showNotification);
        }

        /**
         * Any change to the order or types written here must be matched in m_8005_, or every field
         * after the change is misread.
         */
        @Override
        public void m_6178_(FriendlyByteBuf buffer, CountedShapedRecipe recipe) {
            buffer.m_130130_(recipe.getRecipeWidth());
            buffer.m_130130_(recipe.getRecipeHeight());
            buffer.m_130070_(recipe.m_6076_());
            buffer.m_130068_(recipe.m_245232_());
            buffer.writeBoolean(recipe.m_271738_());
            NonNullList<Ingredient> ingredients = recipe.m_7527_();
            // The ingredient and its count alternate for each slot rather than being sent as two
            // separate lists.
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.get(i).m_43923_(buffer);
                buffer.m_130130_(recipe.requiredCounts[i]);
            }
            buffer.m_130055_(recipe.m_8043_(RegistryAccess.f_243945_));
        }

        /**
         * Each key name must be exactly one non-space character. Its count is 1 when absent and
         * must lie between 1 and 64. Its ingredient must parse and must not be empty.
         */
        private static Map<Character, KeyEntry> parseKeys(JsonObject json) {
            Map<Character, KeyEntry> keys = new HashMap<>();
            for (Map.Entry<String, JsonElement> named : json.entrySet()) {
                String name = named.getKey();
                if (name.length() != 1 || name.charAt(0) == ' ') {
                    throw new JsonSyntaxException("Recipe keys must be one non-space character");
                }
                // Copied so that removing count below does not alter the JSON object the caller
                // still holds.
                JsonObject keyJson = GsonHelper.m_13918_(named.getValue(), "key." + name).deepCopy();
                int count = GsonHelper.m_13824_(keyJson, "count", 1);
                if (count < 1 || count > 64) {
                    throw new JsonSyntaxException("Ingredient count must be between 1 and 64");
                }
                // count is stripped so that the ingredient parser sees only ingredient fields.
                keyJson.remove("count");
                Ingredient ingredient;
                try {
                    ingredient = Ingredient.m_43917_(keyJson);
                } catch (JsonParseException exception) {
                    // Rewrapped with the key's character so the error names which key failed.
                    throw new JsonSyntaxException("Invalid ingredient for key '" + name + "'", exception);
                }
                if (ingredient.m_43947_()) {
                    throw new JsonSyntaxException("Ingredient for key '" + name + "' cannot be empty");
                }
                keys.put(name.charAt(0), new KeyEntry(ingredient, count));
            }
            return keys;
        }

        private static CraftingBookCategory parseCategory(String value) {
            try {
                return CraftingBookCategory.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new JsonSyntaxException("Unknown crafting category: " + value, exception);
            }
        }
    }

    /**
     * Pairs a parsed ingredient with its per-cell count and is used only while parsing JSON.
     */
    private record KeyEntry(Ingredient ingredient, int count) {
    }
}
