// Stand-in for Minecraft's InteractionResultHolder: the outcome of using an item together with the stack left in the hand.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    /** pass: the use did nothing; the hand keeps OBJECT. */
    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        // Minecraft also has success, consume and fail factories; only pass exists here.
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    /** getResult */
    public InteractionResult m_19089_() {
        return result;
    }

    /** getObject */
    public T m_19095_() {
        return object;
    }
}
