// Stand-in for Minecraft's InteractionResult: outcome of a use/interact call.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    /**
     * No FAIL constant, unlike Minecraft's.
     */
    PASS;

    /** consumesAction: the click was handled and must not fall through to other handlers. */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** sidedSuccess: SUCCESS on the client (swing the arm), CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
