// Stand-in for Minecraft's Item: its properties (stack size, durability, fire resistance), the hooks item classes override, and Forge's item extensions.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    private String descriptionId;
    /** "item", or "block" for the items that stand for a block (their names live under block.*). */
    String descriptionKind = "item";

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** byBlock: the item that stands for the block (same id), or air when the block has none. */
    public static Item m_41439_(Block block) {
        ResourceLocation id = block.id();
        // Matching is by equal id in the minecraft namespace only, so a block from any other
        // namespace, or one whose item has another id, gives air; Minecraft maps each block to the
        // item that places it.
        Item item = "minecraft".equals(id.m_135827_()) ? Items.byPath(id.m_135815_()) : null;
        return item != null && "block".equals(item.descriptionKind) ? item : Items.f_41852_;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getMaxDamage */
    public int m_41462_() {
        return maxDamage;
    }

    /** isFireResistant */
    public boolean m_41475_() {
        return fireResistant;
    }

    /** getDefaultInstance */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** hurtEnemy: called after a hit lands; a plain item does nothing. */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** use: a plain item has no use of its own, so the click passes and the hand keeps its stack. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes here; Minecraft's version starts eating when the item is edible, which
        // these properties cannot express.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText: a plain item adds no lines. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** isCorrectToolForDrops: a plain item is no tool. */
    public boolean m_8096_(BlockState state) {
        return false;
    }

    /** getDefaultAttributeModifiers: a plain item grants none. */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** getDescriptionId: "item.<namespace>.<path>" from the registry id. */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            descriptionId = id == null ? "item.unregistered" : descriptionKind + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescription */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered" : id.m_135815_();
    }

    // ---- Forge extensions (IForgeItem) ----

    /** Forge: a per-stack view of the attribute modifiers, by default the item's own. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    /** Forge: the texture worn on the body; null lets the renderer derive it from the material. */
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    /** Forge: whether the enchanting table may offer this enchantment for the stack. */
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return enchantment.canApplyAtEnchantingTable(stack);
    }

    /** Forge: whether an enchanted book may be applied to the stack in an anvil. */
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    /** Forge: the client asks the item for its render extensions once; a plain item has none. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /**
     * Forge: the stack left in the crafting grid after this item is used up. None of the stand-in's
     * items (and none of the mod's) leaves one, so a plain item leaves nothing.
     */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return ItemStack.f_41583_;
    }

    /** Forge: correct-tool check per stack, by default the item's own. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return m_8096_(state);
    }

    /** Forge: the stack-sensitive max damage, by default the item's own. */
    public int getMaxDamage(ItemStack stack) {
        return m_41462_();
    }

    /** Forge: the stack-sensitive stack limit, by default the item's own. */
    public int getMaxStackSize(ItemStack stack) {
        return m_41459_();
    }

    /**
     * Carries only stack size, durability and fire resistance; Minecraft's Properties also set
     * rarity, food and a crafting remainder.
     */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int max) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = max;
            return this;
        }

        /** defaultDurability: sets the durability unless one was already set. */
        public Properties m_41499_(int durability) {
            return maxDamage == 0 ? m_41503_(durability) : this;
        }

        /** durability: a damageable item never stacks. */
        public Properties m_41503_(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }
}
