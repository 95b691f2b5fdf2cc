// Stand-in for Minecraft's Ingredient: what a recipe cell accepts — listed items and/or item tags — read from JSON and the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds a plain list of item and tag values that is read from JSON or the network and tested
 * against stacks, with none of Forge's custom ingredient types.
 */
public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY: accepts only an empty slot. */
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private static final ResourceKey<Registry<Item>> ITEM_REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("item"));

    /** One accepted item, or every item of one tag. */
    private sealed interface Value permits ItemValue, TagValue {
        List<Item> items();

        boolean accepts(ItemStack stack);
    }

    private record ItemValue(Item item) implements Value {
        @Override
        public List<Item> items() {
            return List.of(item);
        }

        @Override
        public boolean accepts(ItemStack stack) {
            return stack.m_150930_(item);
        }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<Item> items() {
            List<Item> members = new ArrayList<>();
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                if (item != Items.f_41852_ && new ItemStack(item).m_204117_(tag)) {
                    members.add(item);
                }
            }
            return members;
        }

        @Override
        public boolean accepts(ItemStack stack) {
            return !stack.m_41619_() && stack.m_204117_(tag);
        }
    }

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    /** of(ItemLike...): accepts any of the items; air is left out. */
    public static Ingredient m_43929_(ItemLike... items) {
        List<Value> values = new ArrayList<>();
        for (ItemLike like : items) {
            Item item = like.m_5456_();
            if (item != Items.f_41852_) {
                values.add(new ItemValue(item));
            }
        }
        return values.isEmpty() ? f_43901_ : new Ingredient(List.copyOf(values));
    }

    /** isEmpty: names nothing, so only an empty slot matches. */
    public boolean m_43947_() {
        return values.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (Value value : values) {
            if (value.accepts(stack)) {
                return true;
            }
        }
        return false;
    }

    /** getItems: one stack of each accepted item (tags resolved against the item registry). */
    public ItemStack[] m_43908_() {
        Set<Item> items = new LinkedHashSet<>();
        for (Value value : values) {
            items.addAll(value.items());
        }
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    /** toNetwork: the accepted items as a counted list of stacks. */
    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] stacks = m_43908_();
        buffer.m_130130_(stacks.length);
        for (ItemStack stack : stacks) {
            buffer.m_130055_(stack);
        }
    }

    /** fromNetwork: reads what toNetwork wrote; tags arrive as their items. */
    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<Value> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ItemStack stack = buffer.m_130267_();
            if (!stack.m_41619_()) {
                values.add(new ItemValue(stack.m_41720_()));
            }
        }
        return values.isEmpty() ? f_43901_ : new Ingredient(List.copyOf(values));
    }

    /**
     * fromJson: an object ({"item": id} or {"tag": id}) or a non-empty array of such objects.
     * Unknown items and malformed entries throw.
     */
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new JsonSyntaxException("Item cannot be null");
        }
        if (json.isJsonObject()) {
            return new Ingredient(List.of(valueFromJson(json.getAsJsonObject())));
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) {
                throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            }
            List<Value> values = new ArrayList<>();
            for (JsonElement element : array) {
                values.add(valueFromJson(GsonHelper.m_13918_(element, "item")));
            }
            return new Ingredient(List.copyOf(values));
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    private static Value valueFromJson(JsonObject json) {
        if (json.has("type")) {
            // Forge resolves a "type" key to a registered custom ingredient serializer, while this
            // stub rejects every typed entry.
            throw new JsonSyntaxException("Unsupported ingredient type: " + GsonHelper.m_13906_(json, "type"));
        }
        if (json.has("item") && json.has("tag")) {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) {
            return new ItemValue(itemFromJson(json));
        }
        if (json.has("tag")) {
            ResourceLocation tagId = new ResourceLocation(GsonHelper.m_13906_(json, "tag"));
            return new TagValue(TagKey.m_203882_(ITEM_REGISTRY, tagId));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    /** The registered item named by json.item; air and unknown ids throw. */
    static Item itemFromJson(JsonObject json) {
        String id = GsonHelper.m_13906_(json, "item");
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        // Air fails here with "Unknown item", while vanilla rejects air with an "Invalid item"
        // message.
        if (item == null || item == Items.f_41852_) {
            throw new JsonSyntaxException("Unknown item '" + id + "'");
        }
        return item;
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(values.toArray());
    }
}
