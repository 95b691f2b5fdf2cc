// Stand-in for Forge's Tags: the Forge tag keys the mod checks, with Forge's own contents for them.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.entity.EntityType;

public class Tags {

    public static class EntityTypes {
        /** #forge:bosses */
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));

        static {
            // Forge's own data: the two vanilla bosses.
            TagManager.addBuiltIn(BOSSES, "minecraft:wither", "minecraft:ender_dragon");
        }
    }
}
