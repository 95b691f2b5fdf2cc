// Stand-in for Minecraft's ParticleProvider: makes a particle for the given options, or null for none.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {

    /** createParticle. */
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double speedX, double speedY,
            double speedZ);
}
