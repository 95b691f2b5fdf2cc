// Stand-in for Minecraft's EntityAnchorArgument: which point of an entity (feet or eyes) a look targets.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static enum Anchor {
        FEET,
        EYES
    }
}
