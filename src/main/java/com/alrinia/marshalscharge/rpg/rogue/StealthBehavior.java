/*
 * Stealth ability behavior: execution does nothing, since stealth runs as a ticked passive, and
 * disabling the runtime breaks stealth along with any armed assault.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;

public final class StealthBehavior implements RpgAbilityBehavior {
    @Override
    public void execute(ExecutionContext context) {
    }

    @Override
    public void onRuntimeDisabled(ExecutionContext context) {
        RogueStealthService.breakStealth(context.player());
    }
}
