// Stand-in for Minecraft's ParticleEngine: the particle providers registered for each particle type; no particle is made or drawn here.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public ParticleEngine(ClientLevel level) {
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /**
     * Gives the registration a sprite set of one frame named after the particle's id (the sheet's art
     * is not loaded) and registers the provider it makes.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ResourceLocation id,
            SpriteParticleRegistration<T> registration) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(
                new SpriteContents(new ResourceLocation(id.m_135827_(), "particle/" + id.m_135815_())),
                0.0F, 1.0F, 0.0F, 1.0F);
        register(type, registration.m_107419_(new SingleSpriteSet(sprite)));
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {

        /** create. */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    private record SingleSpriteSet(TextureAtlasSprite sprite) implements SpriteSet {
        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprite;
        }
    }
}
