/*
 * Client particle that spawns with random drift and colour, then rises, slows and fades out over a
 * short life. The constructor fixes motion, size, lifetime and a tint sampled inside the palette's
 * per-channel ranges. Each tick advances the sprite frame by age, shrinks the quad and, past 65%
 * of the lifetime, ramps alpha down to zero. Provider instances carry the sprite set and palette
 * chosen at registration into every particle they create.
 */
package com.alrinia.marshalscharge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** Short-lived, full-bright ember motes that drift upward and fade, tinted by an {@link EmberPalette}. */
public final class VerdantEmberParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private VerdantEmberParticle(ClientLevel level, double x, double y, double z, double speedX, double speedY,
                                 double speedZ, SpriteSet sprites, EmberPalette palette) {
        super(level, x, y, z, speedX, speedY, speedZ);
        this.sprites = sprites;
        // Collision is turned off, so motes pass through blocks.
        f_107219_ = false;
        // Horizontal speed gets up to ±0.009 of jitter. Vertical speed gets an upward bias of
        // 0.014 to 0.026, so even a zero-speed spawn rises.
        f_107215_ = speedX + (f_107223_.m_188500_() - 0.5D) * 0.018D;
        f_107216_ = speedY + 0.014D + f_107223_.m_188500_() * 0.012D;
        f_107217_ = speedZ + (f_107223_.m_188500_() - 0.5D) * 0.018D;
        // Velocity is multiplied by 0.94 each tick and there is no gravity, so the upward drift
        // decays instead of reversing.
        f_172258_ = 0.94F;
        f_107226_ = 0.0F;
        // Lifetime is 20 to 28 ticks, since the random int bound is exclusive.
        f_107225_ = 20 + f_107223_.m_188503_(9);
        f_107663_ = 0.09F + f_107223_.m_188501_() * 0.04F;
        // Each channel is an independent uniform pick within its palette range; for VERDANT, red
        // lands between 0.06 and 0.14.
        f_107227_ = palette.minRed() + f_107223_.m_188501_() * (palette.maxRed() - palette.minRed());
        f_107228_ = palette.minGreen() + f_107223_.m_188501_() * (palette.maxGreen() - palette.minGreen());
        f_107229_ = palette.minBlue() + f_107223_.m_188501_() * (palette.maxBlue() - palette.minBlue());
        f_107230_ = 0.96F;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (!f_107220_) {
            m_108339_(sprites);
            // Example: at age 23 of a 28-tick life, life ≈ 0.82 and alpha = 0.96 * 0.18 / 0.35 ≈
            // 0.49. Below 0.65 alpha stays at 0.96, and at life 1 it reaches 0.
            float life = (float) f_107224_ / (float) f_107225_;
            f_107230_ = life < 0.65F ? 0.96F : 0.96F * (1.0F - life) / 0.35F;
            // The quad shrinks by 0.8% per tick, ending near 80% of its starting size after 28
            // ticks.
            f_107663_ *= 0.992F;
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // Packed light with maximum block and sky values, so the mote ignores surrounding
        // darkness.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Per-channel colour bounds sampled once per particle. WELLSPRING_GOLD, for instance, keeps
     * red high at 0.90 to 1.0 and blue low at 0.06 to 0.18.
     */
    public record EmberPalette(float minRed, float maxRed, float minGreen, float maxGreen, float minBlue, float maxBlue) {
        public static final EmberPalette VERDANT = new EmberPalette(0.06F, 0.14F, 0.78F, 1.0F, 0.10F, 0.20F);
        public static final EmberPalette PURIFYING_GREEN = new EmberPalette(0.08F, 0.22F, 0.78F, 1.0F, 0.18F, 0.36F);
        public static final EmberPalette PURIFYING_BLUE = new EmberPalette(0.10F, 0.28F, 0.48F, 0.78F, 0.90F, 1.0F);
        public static final EmberPalette WELLSPRING_GOLD = new EmberPalette(0.90F, 1.0F, 0.56F, 0.84F, 0.06F, 0.18F);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final EmberPalette palette;

        public Provider(SpriteSet sprites) {
            this(sprites, EmberPalette.VERDANT);
        }

        public Provider(SpriteSet sprites, EmberPalette palette) {
            this.sprites = sprites;
            this.palette = palette;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double speedX, double speedY, double speedZ) {
            // Every particle from this provider shares its sprite set and palette; only position
            // and speed come from the spawn call.
            return new VerdantEmberParticle(level, x, y, z, speedX, speedY, speedZ, sprites, palette);
        }
    }
}
