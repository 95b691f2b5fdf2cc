// Stand-in for Minecraft's EnchantmentHelper: reads enchantment levels off stacks and runs the post-hit hooks of worn and held enchantments.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static final String ID = "id";
    private static final String LEVEL = "lvl";

    /** getEnchantmentId */
    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return Enchantments.idOf(enchantment);
    }

    /** storeEnchantment: one {id, lvl} entry of a stack's enchantment list. */
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_(ID, String.valueOf(id));
        // The level is clamped to 0..255 and stored as an int; Minecraft stores the given level
        // unclamped as a short.
        entry.m_128405_(LEVEL, Math.max(0, Math.min(255, level)));
        return entry;
    }

    /** getItemEnchantmentLevel: 0 when the stack lacks the enchantment. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }
        ResourceLocation id = m_182432_(enchantment);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id != null && id.equals(ResourceLocation.m_135820_(entry.m_128461_(ID)))) {
                return Math.max(0, Math.min(255, entry.m_128451_(LEVEL)));
            }
        }
        return 0;
    }

    /** getEnchantments: what the stack carries — for an enchanted book, what it stores. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Any stack with a StoredEnchantments list counts as a book here, while Minecraft reads
        // stored enchantments only from enchanted books.
        ListTag list = tag != null && tag.m_128425_("StoredEnchantments", Tag.TAG_LIST)
                ? tag.m_128437_("StoredEnchantments", Tag.TAG_COMPOUND)
                : stack.m_41785_();
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_(ID));
            Enchantment enchantment = id == null ? null : Enchantments.byId(id);
            if (enchantment != null) {
                enchantments.put(enchantment, entry.m_128451_(LEVEL));
            }
        }
        return enchantments;
    }

    /** getDamageBonus: the extra melee damage the weapon's enchantments give against the mob type. */
    public static float m_44833_(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> entry : m_44831_(stack).entrySet()) {
            bonus += entry.getKey().m_7335_(entry.getValue(), mobType);
        }
        return bonus;
    }

    /** doPostHurtEffects: the hurt entity's worn and held enchantments react to the attacker. */
    public static void m_44823_(LivingEntity user, Entity attacker) {
        if (user == null) {
            return;
        }
        forEachEnchantment(equipment(user), (enchantment, level) -> enchantment.m_7675_(user, attacker, level));
    }

    /** doPostDamageEffects: the attacker's worn and held enchantments act on the target. */
    public static void m_44896_(LivingEntity user, Entity target) {
        if (user == null) {
            return;
        }
        // Each equipped stack is visited once here; Minecraft visits a player attacker's main hand
        // a second time.
        forEachEnchantment(equipment(user), (enchantment, level) -> enchantment.m_7677_(user, target, level));
    }

    /** Worn armour plus both hands. */
    private static List<ItemStack> equipment(LivingEntity entity) {
        List<ItemStack> stacks = new ArrayList<>();
        entity.m_6168_().forEach(stacks::add);
        stacks.add(entity.m_21205_());
        stacks.add(entity.m_21206_());
        return stacks;
    }

    private static void forEachEnchantment(Iterable<ItemStack> stacks, BiConsumer<Enchantment, Integer> visitor) {
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_()) {
                m_44831_(stack).forEach(visitor);
            }
        }
    }
}
