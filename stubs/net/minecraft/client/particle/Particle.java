// Stand-in for Minecraft's Particle: position, motion, colour and age, moved and aged once per client tick.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double speedX, double speedY, double speedZ) {
        this(level, x, y, z);
        // The speeds are kept as given, while the game's constructor adds a random push to them
        // and rescales it, so the same speeds give a jittered start there.
        this.f_107215_ = speedX;
        this.f_107216_ = speedY;
        this.f_107217_ = speedZ;
    }

    /** tick: ages the particle, removes it at the end of its lifetime, else falls by gravity, moves and slows. */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04D * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        // The game also slows a particle resting on the ground; with no collisions, none lands
        // here.
        f_107217_ *= f_172258_;
    }

    /** move: block collisions are not rebuilt, so the particle moves freely. */
    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
    }

    /** remove. */
    public void m_107274_() {
        f_107220_ = true;
    }

    /** getLightColor: the flat world is open to the sky, so sky light 15 and block light 0. */
    public int m_6355_(float partialTick) {
        return 15 << 20;
    }

    /** getRenderType. */
    public abstract ParticleRenderType m_7556_();
}
