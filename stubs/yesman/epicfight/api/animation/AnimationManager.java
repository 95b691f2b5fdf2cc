// Stand-in for Epic Fight's AnimationManager.
package yesman.epicfight.api.animation;

public class AnimationManager {

    public static interface AnimationAccessor<A> extends yesman.epicfight.api.asset.AssetAccessor<A> {
    }

    public static class AnimationRegistryEvent extends net.minecraftforge.eventbus.api.Event {
    }

    public static class AnimationBuilder {
    }
}
