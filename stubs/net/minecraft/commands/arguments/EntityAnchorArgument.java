// Stand-in for Minecraft's EntityAnchorArgument: the point of an entity (its eyes) a look targets.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static enum Anchor {
        /**
         * Only EYES exists here, unlike Minecraft, which also has FEET.
         */
        EYES
    }
}
