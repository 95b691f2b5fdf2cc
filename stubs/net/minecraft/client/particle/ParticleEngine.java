// Stand-in for Minecraft's ParticleEngine: each particle type's provider, sprite sets read from the particle definitions, and the particles made and ticked (not drawn).
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticleEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParticleEngine.class);

    private final ResourceManager resources;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /**
     * This list has no limit, while the game keeps at most 16384 particles per render type and
     * drops the oldest.
     */
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ResourceLocation, Integer> made = new LinkedHashMap<>();

    /** @param resources the client's assets, where the particle definitions are */
    public ParticleEngine(ResourceManager resources) {
        this.resources = Objects.requireNonNull(resources, "resources");
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /**
     * Reads the particle's definition, {@code assets/<ns>/particles/<path>.json}, whose
     * {@code textures} name its sprites (each {@code textures/particle/<name>.png} on the atlas), and
     * registers the provider the registration makes from that sprite set. A type without a
     * definition fails, as in the game.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ResourceLocation id,
            SpriteParticleRegistration<T> registration) {
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
        Resource definition = resources.m_213713_(file)
                .orElseThrow(() -> new IllegalStateException("Missing particle definition " + file + " for " + id));
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (Reader reader = definition.m_215508_()) {
            for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation name = new ResourceLocation(texture.getAsString());
                // Each sprite spans the whole 0 to 1 texture range here, while the game's sprites
                // cover their own region of the particle atlas.
                sprites.add(new TextureAtlasSprite(new SpriteContents(
                        new ResourceLocation(name.m_135827_(), "particle/" + name.m_135815_())), 0.0F, 1.0F, 0.0F, 1.0F));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + file, exception);
        }
        LOGGER.info("Loaded particle definition {} ({} sprites)", id, sprites.size());
        register(type, registration.m_107419_(new DefinedSpriteSet(List.copyOf(sprites))));
    }

    /**
     * The client level's addParticle: the type's provider makes the particle, which then ticks
     * with the client. The game's own particles have no provider here and are not made.
     */
    @SuppressWarnings("unchecked")
    public void add(ClientLevel level, ParticleOptions options, double x, double y, double z, double speedX,
            double speedY, double speedZ) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        Particle particle = provider == null ? null : provider.m_6966_(options, level, x, y, z, speedX, speedY, speedZ);
        if (particle != null) {
            // The particle is stored at once, while the game queues it until the end of the next
            // tick, so there it is ticked once fewer.
            particles.add(particle);
            made.merge(ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_()), 1, Integer::sum);
        }
    }

    /** One client tick: every particle ticks; those at the end of their lifetime go. */
    public void tick() {
        new ArrayList<>(particles).forEach(Particle::m_5989_);
        particles.removeIf(particle -> particle.f_107220_);
    }

    /** How many particles of each type were made since the last call; the host prints them. */
    public Map<ResourceLocation, Integer> drainMade() {
        Map<ResourceLocation, Integer> result = new LinkedHashMap<>(made);
        made.clear();
        return result;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {

        /** create. */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** The definition's sprites, spread evenly over a particle's lifetime. */
    private record DefinedSpriteSet(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            // The game divides age by lifetime directly; here age is capped at the lifetime and
            // the lifetime is at least 1. With three sprites, age 5 of 10 gives 5 × 2 / 10 =
            // sprite 1.
            return sprites.get(Math.min(age, lifetime) * (sprites.size() - 1) / Math.max(1, lifetime));
        }
    }
}
