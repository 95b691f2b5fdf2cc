// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns, each under minecraft:<id>.
package net.minecraft.core.particles;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParticleTypes {
    private static final Map<String, ParticleType<?>> BY_ID = new LinkedHashMap<>();

    /** Coloured dust; the type behind every DustParticleOptions. */
    static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) {
    });
    /** BLOCK: crumbs of a block state. */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<BlockParticleOption>(false) {
    });
    /** Dark smoke (Blind). */
    public static final SimpleParticleType f_123762_ = register("large_smoke", new SimpleParticleType(false));
    /** Critical-hit sparks (Trip). */
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    /** Glow (Beacon of Light). */
    public static final SimpleParticleType f_175827_ = register("glow", new SimpleParticleType(true));

    private static <T extends ParticleType<?>> T register(String path, T type) {
        // Types are only recorded in this map; Minecraft's ParticleTypes registers each one in the
        // particle type registry as the class loads.
        BY_ID.put(path, type);
        return type;
    }

    /** The vanilla particle types by path (minecraft namespace), for the particle registry to start from. */
    public static Map<String, ParticleType<?>> bootstrapEntries() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
