/*
 * Registers the mod's five entity types through a deferred register under the "marshals_charge"
 * namespace. It also supplies attribute sets for the four creature types when the mod bus fires
 * attribute creation. Nothing is registered until register is called with the mod event bus, and
 * the RegistryObject fields only receive values once registration has run. AttributeEvents reads
 * those fields, so it depends on attribute creation firing after entity registration.
 */
package com.alrinia.marshalscharge.content.entity;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.druid.GrowthMoteEntity;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * Holds the entity type suppliers below; none reaches the game registry until
     * register(IEventBus) hands this register to the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "marshals_charge");

    public static final RegistryObject<EntityType<ThargusEntity>> THARGUS = ENTITIES.register(
            "thargus",
            () -> EntityType.Builder.m_20704_(ThargusEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.5F, 1.5F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("marshals_charge:thargus")
    );

    public static final RegistryObject<EntityType<ChandraEntity>> CHANDRA = ENTITIES.register(
            "chandra",
            () -> EntityType.Builder.m_20704_(ChandraEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("marshals_charge:chandra")
    );

    public static final RegistryObject<EntityType<RenwaldEntity>> RENWALD = ENTITIES.register(
            "renwald",
            () -> EntityType.Builder.m_20704_(RenwaldEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.75F, 0.85F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("marshals_charge:renwald")
    );

    public static final RegistryObject<EntityType<DordrictEntity>> DORDRICT = ENTITIES.register(
            "dordrict",
            () -> EntityType.Builder.m_20704_(DordrictEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.69F, 2.07F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("marshals_charge:dordrict")
    );

    public static final RegistryObject<EntityType<GrowthMoteEntity>> GROWTH_MOTE = ENTITIES.register(
            "growth_mote",
            () -> EntityType.Builder.<GrowthMoteEntity>m_20704_(GrowthMoteEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("marshals_charge:growth_mote")
    );

    private ModEntities() {
    }

    /**
     * Must be called with the mod event bus during mod setup; without it none of the five types is
     * registered and the fields below never get a value.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }

    /**
     * Auto-subscribed to the mod bus for the "marshals_charge" mod id, so createAttributes needs
     * no manual listener registration.
     */
    @Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class AttributeEvents {
        private AttributeEvents() {
        }

        @SubscribeEvent
        public static void createAttributes(EntityAttributeCreationEvent event) {
            // Each put pairs a registered type with the builder from that entity's own
            // createAttributes; calling get() here relies on entity registration having finished
            // before this event.
            event.put(THARGUS.get(), ThargusEntity.createAttributes().m_22265_());
            event.put(CHANDRA.get(), ChandraEntity.createAttributes().m_22265_());
            event.put(RENWALD.get(), RenwaldEntity.createAttributes().m_22265_());
            event.put(DORDRICT.get(), DordrictEntity.createAttributes().m_22265_());
        }
    }
}
