// Stand-in for Epic Fight's AnimationManager: animations registered by id through builders, one accessor each.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> ANIMATIONS = new LinkedHashMap<>();

    private AnimationManager() {
    }

    public static interface AnimationAccessor<A> extends AssetAccessor<A> {
    }

    /** Posted on the mod bus; each builder runs as soon as it is handed over. */
    public static class AnimationRegistryEvent extends Event {

        public AnimationRegistryEvent() {
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        public void newBuilder(String namespace, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(namespace));
        }
    }

    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        /**
         * Registers "namespace:path". The factory gets the accessor first, so the animation can name
         * itself; the accessor returns that animation from then on. A second registration of the same
         * id throws.
         */
        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path,
                Function<AnimationAccessor<A>, A> factory) {
            ResourceLocation id = new ResourceLocation(namespace, path);
            RegisteredAccessor<A> accessor = new RegisteredAccessor<>(id);
            synchronized (ANIMATIONS) {
                if (ANIMATIONS.putIfAbsent(id, accessor) != null) {
                    throw new IllegalStateException("Animation " + id + " is already registered");
                }
            }
            accessor.animation = factory.apply(accessor);
            return accessor;
        }
    }

    private static final class RegisteredAccessor<A> implements AnimationAccessor<A> {
        private final ResourceLocation id;
        private A animation;

        private RegisteredAccessor(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return id;
        }

        @Override
        public boolean inRegistry() {
            return true;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
