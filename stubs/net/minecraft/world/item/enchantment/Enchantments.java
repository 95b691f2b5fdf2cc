// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod names, each under minecraft:<id>.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;

public class Enchantments {
    private static final Map<String, Enchantment> BY_ID = new LinkedHashMap<>();

    /** THORNS: a wearer hit by an attacker may hurt it back. */
    public static final Enchantment f_44972_ = register("thorns", new Enchantment(
            item -> item instanceof ArmorItem armor && armor.m_266204_() == ArmorItem.Type.CHESTPLATE) {
        /** Hits back with chance 15% per level, for 1..4 damage (level − 10 above level 10). */
        @Override
        public void m_7675_(LivingEntity user, Entity attacker, int level) {
            if (attacker == null || level <= 0 || user.m_217043_().m_188501_() >= 0.15F * level) {
                return;
            }
            float damage = level > 10 ? level - 10 : 1 + user.m_217043_().m_188503_(4);
            // Hitting back wears no armour here; Minecraft's thorns also damages a worn piece
            // carrying thorns by 2 whenever it hits back.
            attacker.m_6469_(user.m_269291_().m_269374_(user), damage);
        }
    });

    /** SILK_TOUCH: mined blocks drop themselves. */
    public static final Enchantment f_44985_ = register("silk_touch", new Enchantment(item -> item instanceof DiggerItem) {
    });

    private static Enchantment register(String path, Enchantment enchantment) {
        BY_ID.put(path, enchantment);
        return enchantment;
    }

    /** The enchantment saved under this id, or null. */
    static Enchantment byId(ResourceLocation id) {
        return "minecraft".equals(id.m_135827_()) ? BY_ID.get(id.m_135815_()) : null;
    }

    /** The id an enchantment is saved under on stacks. */
    static ResourceLocation idOf(Enchantment enchantment) {
        for (Map.Entry<String, Enchantment> entry : BY_ID.entrySet()) {
            if (entry.getValue() == enchantment) {
                return new ResourceLocation("minecraft", entry.getKey());
            }
        }
        return null;
    }
}
