package com.alrinia.marshalscharge.rpg.ability;

/** Behavior that performs no action when executed. */
public final class TradeDiscountBehavior implements RpgAbilityBehavior {
    /**
     * Executing this behavior leaves the context and the world unchanged.
     */
    @Override
    public void execute(ExecutionContext context) {
    }
}
