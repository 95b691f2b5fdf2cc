// Stand-in for Forge's Mod.
package net.minecraftforge.fml.common;

public @interface Mod {

    public static @interface EventBusSubscriber {
    }
}
