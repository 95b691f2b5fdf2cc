/*
 * Declares four particle types in the marshals_charge namespace and queues them on a
 * DeferredRegister for Forge's particle-type registry. All four are built the same way, with
 * SimpleParticleType(false), and differ only in their registry names. Each RegistryObject field
 * can be held as a reference at any time, but it only yields a particle type once register has
 * attached the register to the mod event bus and registration has run.
 */
package com.alrinia.marshalscharge.content.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {

    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "marshals_charge");

    public static final RegistryObject<SimpleParticleType> VERDANT_EMBER =
            PARTICLES.register("verdant_ember", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> PURIFYING_BLUE_EMBER =
            PARTICLES.register("purifying_blue_ember", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> PURIFYING_GREEN_EMBER =
            PARTICLES.register("purifying_green_ember", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> WELLSPRING_GOLD_EMBER =
            PARTICLES.register("wellspring_gold_ember", () -> new SimpleParticleType(false));

    private ModParticles() {
    }

    /**
     * Must run on the mod event bus before registries are built; until then calling get() on any
     * of the four fields fails because nothing has been registered.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
