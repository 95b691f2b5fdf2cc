// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: whether the particle may pass the client's particle cap, which is not modelled here. */
    protected ParticleType(boolean overrideLimiter) {
    }
}
