// Stand-in for Minecraft's EquipmentSlot: hands and armour slots of a living entity.
package net.minecraft.world.entity;

/**
 * Carries no filter flag, unlike Minecraft's slots, which also hold a number that runs across both
 * types.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    /** getType */
    public Type m_20743_() {
        return type;
    }

    /** getIndex within its type (hands 0..1, armour 0..3 from feet to head). */
    public int index() {
        return index;
    }

    /** getName */
    public String m_20751_() {
        return name;
    }

    public enum Type {
        HAND,
        ARMOR
    }
}
