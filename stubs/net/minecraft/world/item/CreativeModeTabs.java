// Stand-in for Minecraft's CreativeModeTabs: the registry keys of the vanilla creative tabs the mod fills.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the combat key; Minecraft defines a key for every vanilla tab.
 */
public class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> TAB_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));

    /** COMBAT: weapons and armour. Keys are interned, so the tab event's key compares by identity. */
    public static final ResourceKey<CreativeModeTab> f_256797_ = ResourceKey.m_135785_(TAB_REGISTRY, new ResourceLocation("combat"));
}
