// Stand-in for Minecraft's RandomSource: a seeded pseudo-random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextInt(bound): 0 inclusive to bound exclusive. */
    int m_188503_(int bound);

    /** nextFloat: [0, 1) */
    float m_188501_();

    /** nextDouble: [0, 1) */
    double m_188500_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextGaussian: mean 0, deviation 1. */
    double m_188583_();

    /** create: a source seeded from the clock. */
    static RandomSource m_216327_() {
        // Seeds straight from System.nanoTime, whereas Minecraft mixes in a seed uniquifier, so
        // two sources made at once may match.
        return m_216335_(System.nanoTime());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }

            @Override
            public double m_188583_() {
                return random.nextGaussian();
            }
        };
    }
}
