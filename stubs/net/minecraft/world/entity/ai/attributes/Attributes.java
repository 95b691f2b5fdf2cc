// Stand-in for Minecraft's Attributes: the vanilla generic attributes, by registry id.
package net.minecraft.world.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = register("generic.max_health", 20.0D, 1.0D, 1024.0D);
    /** FOLLOW_RANGE */
    public static final Attribute f_22277_ = register("generic.follow_range", 32.0D, 0.0D, 2048.0D);
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute ATTACK_KNOCKBACK = register("generic.attack_knockback", 0.0D, 0.0D, 5.0D);
    /** ATTACK_SPEED */
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    /** ARMOR */
    public static final Attribute f_22284_ = register("generic.armor", 0.0D, 0.0D, 30.0D);
    /** ARMOR_TOUGHNESS */
    public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Attribute LUCK = register("generic.luck", 0.0D, -1024.0D, 1024.0D);
    public static final Attribute FLYING_SPEED = register("generic.flying_speed", 0.4D, 0.0D, 1024.0D);

    private static Attribute register(String path, double defaultValue, double min, double max) {
        // The game marks some of these, such as max health and movement speed, as synced to
        // clients; this stub sets no such flag.
        Attribute attribute = new RangedAttribute("attribute.name." + path, defaultValue, min, max);
        return ((ForgeRegistry<Attribute>) ForgeRegistries.ATTRIBUTES).add(path, attribute);
    }
}
