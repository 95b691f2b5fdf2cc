/*
 * Vanish ability behavior: each execution activates vanish for the context's player, and
 * activation throws if combat state is missing.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;

public final class VanishBehavior implements RpgAbilityBehavior {
    @Override
    public void execute(ExecutionContext context) {
        RogueVanishService.activate(context.player());
    }
}
