// Stand-in for Minecraft's ShapedRecipe (crafting_shaped): a pattern of ingredients matched anywhere in the grid, mirrored too.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements Recipe<CraftingContainer> {
    static final RecipeSerializer<ShapedRecipe> SERIALIZER = new Serializer();

    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;
    private final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
            NonNullList<Ingredient> recipeItems, ItemStack result, boolean showNotification) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
        this.showNotification = showNotification;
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
    public String m_6076_() {
        return group;
    }

    /** category */
    public CraftingBookCategory m_245232_() {
        return category;
    }

    /** showNotification */
    public boolean m_271738_() {
        return showNotification;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return recipeItems;
    }

    /** Forge IShapedRecipe: pattern width. */
    public int getRecipeWidth() {
        return width;
    }

    /** Forge IShapedRecipe: pattern height. */
    public int getRecipeHeight() {
        return height;
    }

    /** matches: the pattern at any offset, as authored or mirrored left-right; all other cells empty. */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int x = 0; x <= container.m_39347_() - width; x++) {
            for (int y = 0; y <= container.m_39346_() - height; y++) {
                if (matches(container, x, y, true) || matches(container, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int offsetX, int offsetY, boolean mirrored) {
        for (int column = 0; column < container.m_39347_(); column++) {
            for (int row = 0; row < container.m_39346_(); row++) {
                int patternX = column - offsetX;
                int patternY = row - offsetY;
                Ingredient ingredient = Ingredient.f_43901_;
                if (patternX >= 0 && patternY >= 0 && patternX < width && patternY < height) {
                    int cell = mirrored ? width - patternX - 1 + patternY * width : patternX + patternY * width;
                    ingredient = recipeItems.get(cell);
                }
                if (!ingredient.test(container.m_8020_(column + row * container.m_39347_()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return m_8043_(access).m_41777_();
    }

    /** itemStackFromJson: {"item": id, "count": n, "nbt": {...}}; the count defaults to 1. */
    public static ItemStack m_151274_(JsonObject json) {
        Item item = Ingredient.itemFromJson(json);
        if (json.has("data")) {
            throw new JsonSyntaxException("Disallowed data tag found");
        }
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) {
            throw new JsonSyntaxException("Invalid output count: " + count);
        }
        ItemStack stack = new ItemStack(item, count);
        if (json.has("nbt")) {
            stack.m_41751_(compoundFromJson(GsonHelper.m_13930_(json, "nbt")));
        }
        return stack;
    }

    /** The JSON object as a compound tag: strings, booleans, whole and decimal numbers, nested objects. */
    private static CompoundTag compoundFromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                tag.m_128365_(entry.getKey(), compoundFromJson(value.getAsJsonObject()));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                tag.m_128379_(entry.getKey(), value.getAsBoolean());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                double number = value.getAsDouble();
                if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                    tag.m_128405_(entry.getKey(), (int) number);
                } else {
                    tag.m_128347_(entry.getKey(), number);
                }
            } else if (value.isJsonPrimitive()) {
                tag.m_128359_(entry.getKey(), value.getAsString());
            } else {
                throw new JsonSyntaxException("Unsupported nbt value for '" + entry.getKey() + "': " + value);
            }
        }
        return tag;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = GsonHelper.m_13851_(json, "group", "");
            CraftingBookCategory category;
            try {
                category = CraftingBookCategory.valueOf(GsonHelper.m_13851_(json, "category", "misc").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new JsonSyntaxException("Unknown crafting category: " + json.get("category"));
            }
            Map<Character, Ingredient> key = keyFromJson(GsonHelper.m_13930_(json, "key"));
            String[] pattern = shrink(patternFromJson(GsonHelper.m_13933_(json, "pattern")));
            int width = pattern[0].length();
            int height = pattern.length;
            NonNullList<Ingredient> ingredients = dissolvePattern(pattern, key, width, height);
            ItemStack result = m_151274_(GsonHelper.m_13930_(json, "result"));
            boolean showNotification = GsonHelper.m_13855_(json, "show_notification", true);
            return new ShapedRecipe(id, group, category, width, height, ingredients, result, showNotification);
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.set(i, Ingredient.m_43940_(buffer));
            }
            ItemStack result = buffer.m_130267_();
            boolean showNotification = buffer.readBoolean();
            return new ShapedRecipe(id, group, category, width, height, ingredients, result, showNotification);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width);
            buffer.m_130130_(recipe.height);
            buffer.m_130070_(recipe.group);
            buffer.m_130068_(recipe.category);
            for (Ingredient ingredient : recipe.recipeItems) {
                ingredient.m_43923_(buffer);
            }
            buffer.m_130055_(recipe.result);
            buffer.writeBoolean(recipe.showNotification);
        }

        private static Map<Character, Ingredient> keyFromJson(JsonObject json) {
            Map<Character, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getKey().length() != 1) {
                    throw new JsonSyntaxException("Invalid key entry: '" + entry.getKey() + "' is an invalid symbol (must be 1 character only).");
                }
                if (" ".equals(entry.getKey())) {
                    throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                }
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            key.put(' ', Ingredient.f_43901_);
            return key;
        }

        private static String[] patternFromJson(JsonArray json) {
            String[] rows = new String[json.size()];
            if (rows.length > 3) {
                throw new JsonSyntaxException("Invalid pattern: too many rows, 3 is maximum");
            }
            if (rows.length == 0) {
                throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
            }
            for (int i = 0; i < rows.length; i++) {
                String row = GsonHelper.m_13805_(json.get(i), "pattern[" + i + "]");
                if (row.length() > 3) {
                    throw new JsonSyntaxException("Invalid pattern: too many columns, 3 is maximum");
                }
                if (i > 0 && rows[0].length() != row.length()) {
                    throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
                }
                rows[i] = row;
            }
            return rows;
        }

        /** Drops blank rows and columns around the pattern, so it matches anywhere it fits. */
        private static String[] shrink(String[] rows) {
            int first = Integer.MAX_VALUE;
            int last = -1;
            int top = -1;
            int bottom = -1;
            for (int row = 0; row < rows.length; row++) {
                String text = rows[row];
                int left = text.length() - text.stripLeading().length();
                if (text.isBlank()) {
                    continue;
                }
                int right = text.stripTrailing().length() - 1;
                first = Math.min(first, left);
                last = Math.max(last, right);
                if (top < 0) {
                    top = row;
                }
                bottom = row;
            }
            if (top < 0) {
                return new String[] {""};
            }
            String[] shrunk = new String[bottom - top + 1];
            for (int row = top; row <= bottom; row++) {
                shrunk[row - top] = rows[row].substring(first, last + 1);
            }
            return shrunk;
        }

        private static NonNullList<Ingredient> dissolvePattern(String[] pattern, Map<Character, Ingredient> key, int width,
                int height) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            Set<Character> unused = new HashSet<>(key.keySet());
            unused.remove(' ');
            for (int row = 0; row < pattern.length; row++) {
                for (int column = 0; column < pattern[row].length(); column++) {
                    char symbol = pattern[row].charAt(column);
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null) {
                        throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    unused.remove(symbol);
                    ingredients.set(column + width * row, ingredient);
                }
            }
            if (!unused.isEmpty()) {
                throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
            }
            return ingredients;
        }
    }
}
