// Stand-in for Minecraft's Particle.
package net.minecraft.client.particle;

public abstract class Particle {
}
