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
    private final NonNullList<Ingredient> cells;
    private final ItemStack result;
    private final boolean showNotification;

    /** {@code cells} holds width × height ingredients row by row; blank cells are the empty ingredient. */
    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
            NonNullList<Ingredient> cells, ItemStack result, boolean showNotification) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.cells = cells;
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
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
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
        return cells;
    }

    /** Forge IShapedRecipe: pattern width. */
    public int getRecipeWidth() {
        return width;
    }

    /** Forge IShapedRecipe: pattern height. */
    public int getRecipeHeight() {
        return height;
    }

    /** matches: the pattern placed at any offset where it fits, as written or flipped left-right; every other slot empty. */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int left = 0; left + width <= container.m_39347_(); left++) {
            for (int top = 0; top + height <= container.m_39346_(); top++) {
                if (fitsAt(container, left, top, false) || fitsAt(container, left, top, true)) return true;
            }
        }
        return false;
    }

    private boolean fitsAt(CraftingContainer container, int left, int top, boolean flipped) {
        int gridWidth = container.m_39347_();
        for (int slot = 0; slot < gridWidth * container.m_39346_(); slot++) {
            Ingredient wanted = wantedAt(slot % gridWidth - left, slot / gridWidth - top, flipped);
            if (!wanted.test(container.m_8020_(slot))) return false;
        }
        return true;
    }

    /** The ingredient the pattern asks for at (x, y) relative to its corner; empty outside the pattern. */
    private Ingredient wantedAt(int x, int y, boolean flipped) {
        if (x < 0 || y < 0 || x >= width || y >= height) return Ingredient.f_43901_;
        return cells.get(y * width + (flipped ? width - 1 - x : x));
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return m_8043_(access).m_41777_();
    }

    /** itemStackFromJson: {"item": id, "count": n, "nbt": {...}}; the count defaults to 1. */
    public static ItemStack m_151274_(JsonObject json) {
        Item item = Ingredient.itemFromJson(json);
        if (json.has("data")) throw new JsonSyntaxException("A recipe result may not carry a 'data' field");
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) throw new JsonSyntaxException("A recipe result count must be at least 1, got " + count);
        ItemStack stack = new ItemStack(item, count);
        // Only a JSON object is read as nbt here; Forge also accepts an SNBT string, and there a
        // JSON array becomes a list instead of failing.
        if (json.has("nbt")) stack.m_41751_(toTag(GsonHelper.m_13930_(json, "nbt")));
        return stack;
    }

    /** A JSON object as a compound tag: nested objects, booleans, whole numbers as ints, other numbers as doubles, strings. */
    private static CompoundTag toTag(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        json.entrySet().forEach(entry -> putValue(tag, entry.getKey(), entry.getValue()));
        return tag;
    }

    private static void putValue(CompoundTag tag, String name, JsonElement value) {
        if (value.isJsonObject()) {
            tag.m_128365_(name, toTag(value.getAsJsonObject()));
        } else if (!value.isJsonPrimitive()) {
            throw new JsonSyntaxException("The nbt value '" + name + "' must be an object, number, boolean or string: " + value);
        } else if (value.getAsJsonPrimitive().isBoolean()) {
            tag.m_128379_(name, value.getAsBoolean());
        } else if (!value.getAsJsonPrimitive().isNumber()) {
            tag.m_128359_(name, value.getAsString());
        } else if (isWholeInt(value.getAsDouble())) {
            tag.m_128405_(name, (int) value.getAsDouble());
        } else {
            tag.m_128347_(name, value.getAsDouble());
        }
    }

    private static boolean isWholeInt(double number) {
        return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE;
    }

    /** JSON: "pattern" (1–3 rows of equal length ≤ 3, ' ' blank), "key" (one character → ingredient), "result", optional group/category/show_notification. */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = GsonHelper.m_13851_(json, "group", "");
            CraftingBookCategory category = readCategory(GsonHelper.m_13851_(json, "category", "misc"));
            Map<Character, Ingredient> symbols = readSymbols(GsonHelper.m_13930_(json, "key"));
            String[] rows = readRows(GsonHelper.m_13933_(json, "pattern"));
            Layout layout = new Layout(rows);
            NonNullList<Ingredient> cells = layout.fill(rows, symbols);
            ItemStack result = m_151274_(GsonHelper.m_13930_(json, "result"));
            boolean showNotification = GsonHelper.m_13855_(json, "show_notification", true);
            return new ShapedRecipe(id, group, category, layout.width(), layout.height(), cells, result, showNotification);
        }

        /** Wire order: width, height, group, category, each cell, result, notification flag. */
        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int cell = 0; cell < cells.size(); cell++) cells.set(cell, Ingredient.m_43940_(buffer));
            ItemStack result = buffer.m_130267_();
            return new ShapedRecipe(id, group, category, width, height, cells, result, buffer.readBoolean());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width);
            buffer.m_130130_(recipe.height);
            buffer.m_130070_(recipe.group);
            buffer.m_130068_(recipe.category);
            recipe.cells.forEach(cell -> cell.m_43923_(buffer));
            buffer.m_130055_(recipe.result);
            buffer.writeBoolean(recipe.showNotification);
        }

        /**
         * An unknown category name throws here, while Minecraft falls back to the misc category.
         */
        private static CraftingBookCategory readCategory(String name) {
            try {
                return CraftingBookCategory.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new JsonSyntaxException("No crafting book category named '" + name + "'");
            }
        }

        /** Each key is one character other than a space (spaces always mean a blank cell). */
        private static Map<Character, Ingredient> readSymbols(JsonObject json) {
            Map<Character, Ingredient> symbols = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String symbol = entry.getKey();
                if (symbol.length() != 1 || symbol.charAt(0) == ' ') {
                    throw new JsonSyntaxException("Recipe key '" + symbol + "' must be a single character other than a space");
                }
                symbols.put(symbol.charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            return symbols;
        }

        private static String[] readRows(JsonArray json) {
            if (json.isEmpty() || json.size() > 3) throw new JsonSyntaxException("A recipe pattern needs one to three rows, got " + json.size());
            String[] rows = new String[json.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = GsonHelper.m_13805_(json.get(i), "pattern[" + i + "]");
                if (rows[i].length() > 3) throw new JsonSyntaxException("Recipe pattern row " + i + " is longer than three cells");
                if (rows[i].length() != rows[0].length()) throw new JsonSyntaxException("Recipe pattern rows must all be as long as the first");
            }
            return rows;
        }
    }

    /** The smallest box around a pattern's non-blank cells: blank edge rows and columns are dropped so it fits anywhere in the grid. */
    private static final class Layout {
        private int left = Integer.MAX_VALUE;
        private int right = -1;
        private int top = -1;
        private int bottom = -1;

        Layout(String[] rows) {
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < rows[y].length(); x++) {
                    if (rows[y].charAt(x) == ' ') continue;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    if (top < 0) top = y;
                    bottom = y;
                }
            }
            if (top < 0) throw new JsonSyntaxException("A recipe pattern must have at least one non-blank cell");
        }

        int width() {
            return right - left + 1;
        }

        int height() {
            return bottom - top + 1;
        }

        /** The boxed cells row by row; every symbol must be in the key and every key must be used. */
        NonNullList<Ingredient> fill(String[] rows, Map<Character, Ingredient> symbols) {
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width() * height(), Ingredient.f_43901_);
            Set<Character> unused = new HashSet<>(symbols.keySet());
            for (int y = 0; y < height(); y++) {
                for (int x = 0; x < width(); x++) {
                    char symbol = rows[top + y].charAt(left + x);
                    if (symbol == ' ') continue;
                    Ingredient ingredient = symbols.get(symbol);
                    if (ingredient == null) throw new JsonSyntaxException("Recipe pattern uses '" + symbol + "', which the key does not define");
                    cells.set(y * width() + x, ingredient);
                    unused.remove(symbol);
                }
            }
            if (!unused.isEmpty()) throw new JsonSyntaxException("Recipe key defines " + unused + " but the pattern never uses them");
            return cells;
        }
    }
}
