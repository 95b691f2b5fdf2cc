package com.alrinia.marshalscharge.rpg.ability;

/**
 * Supplies only an empty execute; activating it has no effect here.
 */
public final class LootDuplicateBehavior implements RpgAbilityBehavior {
    @Override
    public void execute(ExecutionContext context) {
        // Activation itself has no immediate effect.
    }
}
